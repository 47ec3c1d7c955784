/*
 * Stand-in for the update installer's properties file editor (IBM's installer framework, not to be
 * had): reads and writes a properties file line by line, so comments and the order of the lines
 * stay; a new key is added at the end.
 */
package com.ibm.wsam.update.utils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class EnhancedProperties {
    private List<String> lines = new ArrayList<>();

    public void load(String path) throws IOException {
        lines = new ArrayList<>(Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1));
    }

    public void store(String path) throws IOException {
        Files.write(Paths.get(path), lines, StandardCharsets.ISO_8859_1);
    }

    public String getProperty(String key) {
        int i = indexOf(key);
        return i < 0 ? null : parse(lines.get(i)).getProperty(key);
    }

    public void setProperty(String key, String value) {
        String line = key + "=" + value.replace("\\", "\\\\");
        int i = indexOf(key);
        if (i < 0) {
            lines.add(line);
        } else {
            lines.set(i, line);
        }
    }

    public void remove(String key) {
        for (int i; (i = indexOf(key)) >= 0; ) {
            lines.remove(i);
        }
    }

    private int indexOf(String key) {
        for (int i = 0; i < lines.size(); i++) {
            if (parse(lines.get(i)).containsKey(key)) {
                return i;
            }
        }
        return -1;
    }

    private static Properties parse(String line) {
        Properties props = new Properties();
        try {
            props.load(new StringReader(line));
        } catch (IOException | IllegalArgumentException e) {
            // not a property line
        }
        return props;
    }
}
