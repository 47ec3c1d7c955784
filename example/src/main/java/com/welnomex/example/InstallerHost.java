package com.welnomex.example;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * The update installer's part (not rebuilt): it loads a custom java action by class name, hands it
 * its context (the product folder, the action's folder with its scripts, the input properties, and
 * the product's environment, here the process environment with WAS_HOME), runs install, keeps the
 * bean serialised until uninstall, runs uninstall, and after each step prints the files that
 * changed under the product folder, the action folder and WAS_HOME.
 */
public class InstallerHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: InstallerHost <action class> <product dir> <action dir> <input properties file>");
            System.exit(2);
        }
        Properties input = new Properties();
        InputStream in = new FileInputStream(args[3]);
        try {
            input.load(in);
        } finally {
            in.close();
        }
        List<Path> watched = new ArrayList<>();
        for (String dir : new String[] {args[1], args[2], System.getenv("WAS_HOME")}) {
            if (dir != null) {
                watched.add(new File(dir).getCanonicalFile().toPath());
            }
        }
        ActionContext context = new ActionContext(
                new UpdateContext(watched.get(0).toString(), input, System.getenv()), watched.get(1).toString());
        Map<Path, String> files = snapshot(watched);

        ActionBean bean = (ActionBean) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        bean.setActionContext(context);
        bean.prepareInstall();
        files = report("prepareInstall", watched, files);
        bean.install();
        files = report("install", watched, files);

        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(kept);
        try {
            out.writeObject(bean);
        } finally {
            out.close();
        }
        ObjectInputStream back = new ObjectInputStream(new ByteArrayInputStream(kept.toByteArray()));
        try {
            bean = (ActionBean) back.readObject();
        } finally {
            back.close();
        }
        System.out.println("== bean kept between install and uninstall: " + kept.size() + " bytes");
        bean.setActionContext(context);
        bean.prepareUninstall();
        files = report("prepareUninstall", watched, files);
        bean.uninstall();
        report("uninstall", watched, files);
    }

    static Map<Path, String> snapshot(List<Path> dirs) throws IOException {
        Map<Path, String> files = new TreeMap<>();
        for (Path dir : dirs) {
            Stream<Path> walk = Files.walk(dir);
            try {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.put(file, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
                }
            } finally {
                walk.close();
            }
        }
        return files;
    }

    /** Prints each file that changed since before (new, changed or deleted) and returns the files now. */
    static Map<Path, String> report(String step, List<Path> dirs, Map<Path, String> before) throws IOException {
        Map<Path, String> now = snapshot(dirs);
        System.out.println("== after " + step + ":");
        TreeSet<Path> all = new TreeSet<>(before.keySet());
        all.addAll(now.keySet());
        for (Path file : all) {
            String text = now.get(file);
            if (text == null) {
                System.out.println("  " + file + " (deleted)");
            } else if (!text.equals(before.get(file))) {
                System.out.println("  " + file + (before.containsKey(file) ? " (changed):" : " (new):"));
                System.out.print(text.replaceAll("(?m)^", "    | "));
            }
        }
        return now;
    }
}
