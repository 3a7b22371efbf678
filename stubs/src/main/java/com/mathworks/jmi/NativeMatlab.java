// Stand-in for the engine's native interface: tells whether the caller runs on the engine stand-in's thread.
package com.mathworks.jmi;

public class NativeMatlab {
    public static boolean nativeIsMatlabThread() {
        return Matlab.nativeIsMatlabThread();
    }

    /** Whether the engine was started with its desktop: whether the engine's desktop has shown its main frame. */
    public static boolean desktopRequestedAtStartup() {
        return com.mathworks.mde.desk.MLDesktop.getInstance().hasMainFrame();
    }

    /** Records the request; there is no native splash screen or about box here. */
    public static void nativeKillSplashScreen() {
        Matlab.record("native", "killSplashScreen", null, null);
    }

    /** The engine's version, as the installation folder records it (VersionInfo.xml); empty where it records none. */
    public static String GetMatlabVersion() {
        java.io.File info = new java.io.File(System.getProperty("matlabroot", ""), "VersionInfo.xml");
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<version>(.*?)</version>")
                .matcher(new String(java.nio.file.Files.readAllBytes(info.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public static void nativeDisplayAboutBox(int windowHandle) {
        Matlab.record("native", "displayAboutBox", new Object[] {windowHandle}, null);
    }
}
