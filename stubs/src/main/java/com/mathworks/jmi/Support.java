// Stand-in for the numeric engine's support utilities: the file extension of compiled engine extensions
// (MEX files) and the architecture folder name on this platform.
package com.mathworks.jmi;

public class Support {
    /** The engine's architecture folder name under bin (glnxa64, win64, maci64). */
    public static String arch() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows"))
            return "win64";
        return os.startsWith("mac") ? "maci64" : "glnxa64";
    }

    public static String mexExtension() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows"))
            return "mexw64";
        return os.startsWith("mac") ? "mexmaci64" : "mexa64";
    }
}
