// Stand-in for the maker's file utilities of the later desktop: kinds of files by their extension.
package com.mathworks.fileutils;

public final class MLFileUtils {
    private MLFileUtils() {
    }

    /** M and P files, live scripts and live functions. */
    public static boolean isMatlabCodeFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".m") || lower.endsWith(".p") || lower.endsWith(".mlx");
    }

    /**
     * Where the source of a file of the installation stands in a folder of debug symbols: the same path under that
     * folder instead of the installation folder; a file outside the installation stays where it is.
     */
    public static String mapFileImpl(String path, String matlabRoot, String debugSymbolPath) {
        return path.startsWith(matlabRoot) ? debugSymbolPath + path.substring(matlabRoot.length()) : path;
    }

    public static boolean isMlappFile(String name) {
        return name.toLowerCase().endsWith(".mlapp");
    }

    /** A compiled MEX file of any platform (.mex followed by the platform's letters). */
    public static boolean isMexFile(String name) {
        return name.toLowerCase().matches(".*\\.mex[a-z0-9]*$");
    }
}
