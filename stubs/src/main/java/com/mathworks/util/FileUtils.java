// Stand-in for the maker's utility library FileUtils.
package com.mathworks.util;

public class FileUtils {
    /** The file of the user's language beside the given one; there are no translated files here, so the file itself. */
    public static String getLocalizedFilename(String name) {
        return name;
    }

    /** The user's preference folder, the one the preferences file lies in. */
    public static String getPreferencesDirectory() {
        return com.mathworks.services.Prefs.getPropertyDirectory();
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

    public static boolean fileExists(java.io.File file) {
        return file != null && file.exists();
    }

    public static java.io.File absoluteFile(java.io.File file) {
        return file.getAbsoluteFile();
    }

    /** Whether the two name the same file (two nulls count as the same). */
    public static boolean areFilesTheSame(java.io.File a, java.io.File b) {
        return (a == null || b == null) ? a == b : a.getAbsoluteFile().equals(b.getAbsoluteFile());
    }

    /** Compares the canonical paths of the two files (0 where they name the same file). */
    public static int compareCanonicalPaths(java.io.File a, java.io.File b) {
        try {
            return a.getCanonicalPath().compareTo(b.getCanonicalPath());
        } catch (java.io.IOException e) {
            return a.getAbsolutePath().compareTo(b.getAbsolutePath());
        }
    }

    /** The path, shortened in the middle with "..." to at most maxLength characters. */
    public static String truncatePathname(String path) {
        return truncatePathname(path, 60);
    }

    public static String truncatePathname(String path, int maxLength) {
        if (path.length() <= maxLength) {
            return path;
        }
        int keep = maxLength - 3;
        return path.substring(0, keep / 2) + "..." + path.substring(path.length() - (keep - keep / 2));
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

    /**
     * The first of name + extension (unless a number is always wanted), name + separator + 1 +
     * extension, name + separator + 2 + extension, ... that does not exist in the folder.
     */
    public static java.io.File getNextNamedFile(java.io.File dir, String name, String extension, boolean alwaysNumber,
                                                String separator, java.io.FileFilter[] filters) {
        java.io.File candidate = new java.io.File(dir, name + extension);
        for (int n = 1; (alwaysNumber && n == 1) || candidate.exists(); n++) {
            candidate = new java.io.File(dir, name + separator + n + extension);
        }
        return candidate;
    }

    public static java.io.File getNextNamedFile(java.io.File dir, String name, String extension, java.io.FileFilter[] filters) {
        return getNextNamedFile(dir, name, extension, false, "", filters);
    }

    /** A new empty folder among the temporary files; deleted when the JVM exits if asked. */
    public static boolean isPdfFile(String name) {
        return name.toLowerCase().endsWith(".pdf");
    }

    public static boolean isHtmlFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".html") || lower.endsWith(".htm");
    }

    /** A new empty folder in the temporary folder, its name starting with the prefix. */
    public static java.io.File createUniqueTempDir(String prefix, boolean deleteOnExit) throws java.io.IOException {
        java.io.File dir = java.nio.file.Files.createTempDirectory(prefix).toFile();
        if (deleteOnExit) {
            dir.deleteOnExit();
        }
        return dir;
    }

    public static java.io.File createUniqueTempDir(boolean deleteOnExit) throws java.io.IOException {
        java.io.File dir = java.nio.file.Files.createTempDirectory("mw").toFile();
        if (deleteOnExit) {
            dir.deleteOnExit();
        }
        return dir;
    }

    public static void copyFile(java.io.File source, java.io.File destination) throws java.io.IOException {
        java.nio.file.Files.copy(source.toPath(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        in.transferTo(out);
    }

    /** Whether the folder is a Macintosh application or package bundle, which opens as a whole. */
    public static boolean isANativeMacPackage(java.io.File file) {
        return com.mathworks.util.PlatformInfo.isMacintosh() && file.isDirectory() && file.getName().endsWith(".app");
    }

    /** The path with the platform's own separator. */
    public static String fromJavaPath(String path) {
        return path.replace('/', java.io.File.separatorChar);
    }

    /** Copies a folder with all it holds; the copy's files keep their dates. */
    public static void copyDir(java.io.File source, java.io.File destination) throws java.io.IOException {
        destination.mkdirs();
        java.io.File[] children = source.listFiles();
        if (children == null) {
            throw new java.io.IOException("Cannot read " + source);
        }
        for (java.io.File child : children) {
            java.io.File target = new java.io.File(destination, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
            } else {
                java.nio.file.Files.copy(child.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    public static void copyStreamToFile(java.io.InputStream in, java.io.File file) throws java.io.IOException {
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    /** Code that the code generator for real-time targets writes: C and Ada sources and headers. */
    public static boolean isRealtimeExternalFile(String name) {
        return isCFile(name) || isHFile(name) || isAdbFile(name) || isAdsFile(name);
    }

    public static boolean isCFile(String name) {
        return name.toLowerCase().endsWith(".c");
    }

    public static boolean isHFile(String name) {
        return name.toLowerCase().endsWith(".h");
    }

    /** An Ada body. */
    public static boolean isAdbFile(String name) {
        return name.toLowerCase().endsWith(".adb");
    }

    /** An Ada specification. */
    public static boolean isAdsFile(String name) {
        return name.toLowerCase().endsWith(".ads");
    }

    public static boolean isMFile(String name) {
        return name.toLowerCase().endsWith(".m");
    }

    public static boolean isMatFile(String name) {
        return name.toLowerCase().endsWith(".mat");
    }
}
