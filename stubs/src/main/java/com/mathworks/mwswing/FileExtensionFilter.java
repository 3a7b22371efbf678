// Stand-in for the maker's Swing extension FileExtensionFilter: a file chooser filter that accepts
// folders and the files whose extension is one of its own.
package com.mathworks.mwswing;

import java.io.File;

public class FileExtensionFilter extends javax.swing.filechooser.FileFilter {
    private final String fDescription;
    private final String[] fExtensions;

    public FileExtensionFilter(String description, String[] extensions, boolean showExtensions) {
        fExtensions = extensions.clone();
        fDescription = showExtensions ? description + " (*." + String.join(", *.", extensions) + ")" : description;
    }

    public FileExtensionFilter(String description, java.util.List<String> extensions, boolean showExtensions) {
        this(description, extensions.toArray(new String[0]), showExtensions);
    }

    public FileExtensionFilter(String description, String extension, boolean showExtensions) {
        this(description, new String[] {extension}, showExtensions);
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : fExtensions) {
            if (ext.equals("*") || name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return fDescription;
    }

    /** The filter's patterns, "*.ext" for each extension. */
    public String[] getPatterns() {
        String[] patterns = new String[fExtensions.length];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = "*." + fExtensions[i];
        }
        return patterns;
    }

    public static FileExtensionFilter getMatlabProductFilter() {
        return new FileExtensionFilter("All MATLAB files",
            new String[] {"m", "fig", "mat", "mdl", "slx", "rpt", "mlapp", "mlx"}, false);
    }

    public static FileExtensionFilter getMFileFilter() {
        return new FileExtensionFilter("M-files", "m", true);
    }

    public static FileExtensionFilter getFigFileFilter() {
        return new FileExtensionFilter("Figure files", "fig", true);
    }

    public static FileExtensionFilter getMatFileFilter() {
        return new FileExtensionFilter("MAT-files", "mat", true);
    }

    public static FileExtensionFilter getModelFilter() {
        return new FileExtensionFilter("Models", new String[] {"mdl", "slx"}, true);
    }

    public static FileExtensionFilter getStateflowFilter() {
        return new FileExtensionFilter("Stateflow files", "mdl", true);
    }

    public static FileExtensionFilter getRTWFilter() {
        return new FileExtensionFilter("Code generation files", new String[] {"c", "h", "tlc"}, true);
    }

    public static FileExtensionFilter getRptFileFilter() {
        return new FileExtensionFilter("Report files", "rpt", true);
    }
}
