// Part of the licence manager stand-in: the FEATURE and INCREMENT lines of the licence files of an
// installation (<root>/licenses/*.lic and *.dat), found from the library folder <root>/bin/<arch>.
package com.mathworks.services.lmgr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LicenseFiles {
    private LicenseFiles() {
    }

    /** The words of each feature line, continuation lines (ending in a backslash) joined. */
    static List<String[]> featureLines(String libraryFolder) {
        List<String[]> lines = new ArrayList<String[]>();
        File root = new File(libraryFolder).getAbsoluteFile().getParentFile().getParentFile();
        File[] files = new File(root, "licenses").listFiles((dir, name) -> name.endsWith(".lic") || name.endsWith(".dat"));
        if (files == null) {
            return lines;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replaceAll("\\\\\\r?\\n", " ");
                for (String line : text.split("\\r?\\n")) {
                    String[] words = line.trim().split("\\s+");
                    if (words.length > 1 && (words[0].equals("FEATURE") || words[0].equals("INCREMENT"))) {
                        lines.add(words);
                    }
                }
            } catch (IOException e) {
                // An unreadable licence file lists no features.
            }
        }
        return lines;
    }
}
