// Stand-in for the maker's utility library FileUtils.
package com.mathworks.util;

public class FileUtils {
    /** The file of the user's language beside the given one; there are no translated files here, so the file itself. */
    public static String getLocalizedFilename(String name) {
        return name;
    }

    public static String absolutePathname(String name) {
        return new java.io.File(name).getAbsolutePath();
    }
    /** The path with "/" as its separator, the form Java accepts on every platform. */
    public static String toJavaPath(String path) {
        return java.io.File.separatorChar == '\\' ? path.replace('\\', '/') : path;
    }
    public static boolean fileExists(String path) {
        return new java.io.File(path).exists();
    }
    /**
     * The first of untitled.ext, untitled1.ext, untitled2.ext, ... in the folder that neither exists nor
     * has a file of the same base name that one of the filters accepts.
     */
    public static java.io.File getNextUntitledFile(java.io.File dir, String ext, java.io.FileFilter[] filters) {
        for (int n = 0; ; n++) {
            String base = "untitled" + (n == 0 ? "" : Integer.toString(n));
            java.io.File candidate = new java.io.File(dir, base + "." + ext);
            boolean taken = candidate.exists();
            java.io.File[] others = dir.listFiles();
            for (int i = 0; !taken && others != null && i < others.length; i++) {
                String name = others[i].getName();
                int dot = name.lastIndexOf('.');
                if ((dot < 0 ? name : name.substring(0, dot)).equals(base)) {
                    for (java.io.FileFilter filter : filters)
                        taken |= filter.accept(others[i]);
                }
            }
            if (!taken)
                return candidate;
        }
    }

    public static boolean isMFile(String name) {
        return name.toLowerCase().endsWith(".m");
    }

    public static boolean isMatFile(String name) {
        return name.toLowerCase().endsWith(".mat");
    }
}
