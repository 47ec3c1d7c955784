/*
 * Stand-in for the update installer's file pattern (IBM's installer framework, not to be had): an
 * Ant-style pattern ("**" any folders, "*" and "?" within a name) matched against the files under a
 * folder.
 */
package com.ibm.wsam.update.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class FilePattern {
    private final Pattern regex;

    public FilePattern(String antPattern) {
        StringBuilder re = new StringBuilder();
        String p = antPattern.replace('\\', '/');
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (p.startsWith("**/", i)) {
                re.append("(.*/)?");
                i += 2;
            } else if (p.startsWith("**", i)) {
                re.append(".*");
                i++;
            } else if (c == '*') {
                re.append("[^/]*");
            } else if (c == '?') {
                re.append("[^/]");
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        regex = Pattern.compile(re.toString());
    }

    /** The matching files under baseDir, as paths relative to it (sorted). The name is as the callers spell it. */
    public ArrayList findMatchingFies(String baseDir) {
        ArrayList matches = new ArrayList();
        Path base = Paths.get(baseDir);
        if (!Files.isDirectory(base)) {
            return matches;
        }
        try (Stream<Path> files = Files.walk(base)) {
            files.filter(Files::isRegularFile).map(f -> base.relativize(f).toString().replace(File.separatorChar, '/'))
                    .filter(f -> regex.matcher(f).matches()).sorted()
                    .forEach(f -> matches.add(f.replace('/', File.separatorChar)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return matches;
    }
}
