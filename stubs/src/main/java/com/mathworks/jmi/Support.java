// Stand-in for the numeric engine's support utilities: the file extension of compiled engine extensions
// (MEX files) on this platform.
package com.mathworks.jmi;

public class Support {
    public static String mexExtension() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows"))
            return "mexw64";
        return os.startsWith("mac") ? "mexmaci64" : "mexa64";
    }
}
