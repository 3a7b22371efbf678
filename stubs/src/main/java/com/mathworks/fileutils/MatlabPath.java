// Stand-in for the maker's file utilities of the later desktop: the engine's search path and current
// folder as the engine stand-in (com.mathworks.jmi.MatlabPath) keeps them, and qualified names.
package com.mathworks.fileutils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MatlabPath {
    private MatlabPath() {
    }

    /** One folder of the search path. */
    public static final class PathEntry {
        private final String fFolder;

        PathEntry(String folder) {
            fFolder = folder;
        }

        public String getDisplayValue() {
            return fFolder;
        }
    }

    public static List<PathEntry> getPathEntries() {
        List<PathEntry> entries = new ArrayList<PathEntry>();
        for (String folder : com.mathworks.jmi.MatlabPath.getPath()) {
            entries.add(new PathEntry(folder));
        }
        return entries;
    }

    public static String getCWD() {
        return com.mathworks.jmi.MatlabPath.getCWD();
    }

    /**
     * The name the engine runs the file by: its base name, after the names of the package folders
     * ("+name") it stands in, e.g. /w/+pkg/+sub/f.m gives pkg.sub.f.
     */
    public static String getQualifiedFunctionOrMethodName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        name = dot > 0 ? name.substring(0, dot) : name;
        for (File folder = file.getParentFile(); folder != null && folder.getName().startsWith("+"); folder = folder.getParentFile()) {
            name = folder.getName().substring(1) + "." + name;
        }
        return name;
    }
}
