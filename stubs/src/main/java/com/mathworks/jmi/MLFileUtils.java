// Stand-in for the numeric engine's file-type helpers MLFileUtils: what kind of code file a name is, by its
// extension, and the description saved in a model file.
package com.mathworks.jmi;

public class MLFileUtils {
    public static boolean isPFile(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".p");
    }

    public static boolean isMatFile(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".mat");
    }

    /** A file the engine can run: an M, P, model or MEX file (by its extension). */
    public static boolean isMatlabRunnableFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.toLowerCase();
        return isMFile(name) || isPFile(name) || name.endsWith(".mdl") || name.matches(".*\\.mex[a-z0-9]*$");
    }

    /** Tells the engine to look again at what kind of file a file is (after it was written). */
    public static void resetFileType(java.io.File file) {
        new Matlab().feval("resetFileType", new Object[] {file.getPath()});
    }

    /** A stream of the file's bytes that does not keep the file locked while it is open. */
    public static java.io.InputStream getNonLockingInputStream(java.io.File file) throws java.io.IOException {
        return new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /**
     * The Description of a model or library saved as text: the value of the Description parameter of its
     * top block (a quoted string, continued by quoted strings on the lines after it, with \n, \t, \" and
     * \\ escapes), or "" when it has none: all of it, or (not whole) the text up to its first line break.
     */
    public static String getMdlDesc(String path, boolean whole, String encoding) {
        java.util.List<String> lines;
        try {
            lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path),
                    encoding == null ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(encoding));
        } catch (java.io.IOException | RuntimeException e) {
            return "";
        }
        int depth = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (depth == 1 && line.startsWith("Description") && line.indexOf('"') > 0) {
                StringBuilder text = new StringBuilder(unquote(line.substring(line.indexOf('"'))));
                while (i + 1 < lines.size() && lines.get(i + 1).trim().startsWith("\"")) {
                    text.append(unquote(lines.get(++i).trim()));
                }
                String description = text.toString();
                int end = description.indexOf('\n');
                return !whole && end >= 0 ? description.substring(0, end) : description;
            }
            if (line.endsWith("{")) {
                depth++;
            } else if (line.equals("}")) {
                depth--;
            }
        }
        return "";
    }

    /** The text between the quotes, with its escapes resolved. */
    private static String unquote(String quoted) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 1 < quoted.length() - 1) {
                char n = quoted.charAt(++i);
                text.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    public static boolean isMFile(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".m");
    }

    /** Whether the file's name without its extension can name a function: a letter, then letters, digits and underscores. */
    public static boolean isFileValidMatlabIdentifier(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot < 0 ? fileName : fileName.substring(0, dot)).matches("[A-Za-z][A-Za-z0-9_]*");
    }

    public static boolean isMdlFile(String fileName) {
        return hasExtension(fileName, "mdl");
    }

    public static boolean isFigFile(String fileName) {
        return hasExtension(fileName, "fig");
    }

    /** A MEX file of any platform: its extension is "mex" followed by the platform's letters. */
    public static boolean isMexFile(String fileName) {
        return fileName != null && fileName.toLowerCase().matches(".*\\.mex[a-z0-9]+");
    }

    /** A MEX file built for the platform this runs on. */
    public static boolean isNativeMexFile(String fileName) {
        return isMexFile(fileName) && getMexArch(fileName).equals(NATIVE_MEX_ARCH);
    }

    /** The platform letters of a MEX file's extension: "a64" for name.mexa64. */
    public static String getMexArch(String fileName) {
        return fileName.substring(fileName.toLowerCase().lastIndexOf(".mex") + 4);
    }

    private static final String NATIVE_MEX_ARCH = com.mathworks.util.PlatformInfo.isWindows() ? "w64"
            : com.mathworks.util.PlatformInfo.isMacintosh() ? "maci64" : "a64";

    /** Files the code generator for real-time targets reads: rtw, cgt, tmf and tlc files. */
    public static boolean isRealtimeMatlabFile(String fileName) {
        return isRtwFile(fileName) || isCgtFile(fileName) || isTmfFile(fileName) || isTlcFile(fileName);
    }

    public static boolean isRtwFile(String fileName) {
        return hasExtension(fileName, "rtw");
    }

    public static boolean isCgtFile(String fileName) {
        return hasExtension(fileName, "cgt");
    }

    public static boolean isTmfFile(String fileName) {
        return hasExtension(fileName, "tmf");
    }

    public static boolean isTlcFile(String fileName) {
        return hasExtension(fileName, "tlc");
    }

    /** A report generator setup file. */
    public static boolean isReportGenFile(String fileName) {
        return hasExtension(fileName, "rpt");
    }

    public static boolean isFolderNotMacPackage(java.io.File file) {
        return file.isDirectory() && !com.mathworks.util.FileUtils.isANativeMacPackage(file);
    }

    /** As getMdlDesc(path, whole, null); a bare name is looked for in the engine's current folder. */
    public static String getMdlDesc(String path, boolean whole) {
        java.io.File file = new java.io.File(path);
        return getMdlDesc(file.isAbsolute() ? path : new java.io.File(MatlabPath.getCWD(), path).getPath(), whole, null);
    }

    /** The help of an M-file: its first block of comment lines, without the comment marks. */
    public static String getMDesc(java.io.File file) {
        StringBuilder help = new StringBuilder();
        for (String line : helpLines(file)) {
            help.append(line).append('\n');
        }
        return help.toString();
    }

    /** The first line of an M-file's help, or "" when it has none. */
    public static String getH1Line(java.io.File file) {
        java.util.List<String> lines = helpLines(file);
        return lines.isEmpty() ? "" : lines.get(0).trim();
    }

    /** The comment lines that follow the file's function line (or open the file), up to the first other line. */
    private static java.util.List<String> helpLines(java.io.File file) {
        java.util.List<String> help = new java.util.ArrayList<String>();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.startsWith("%")) {
                    help.add(text.replaceFirst("^%+ ?", ""));
                } else if (!help.isEmpty() || !(text.isEmpty() || text.startsWith("function"))) {
                    break;
                }
            }
        } catch (java.io.IOException e) {
            help.clear();
        }
        return help;
    }

    private static boolean hasExtension(String fileName, String extension) {
        return fileName != null && fileName.toLowerCase().endsWith("." + extension);
    }
}
