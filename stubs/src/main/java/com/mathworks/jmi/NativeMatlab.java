// Stand-in for the engine's native interface: tells whether the caller runs on the engine stand-in's thread.
package com.mathworks.jmi;

public class NativeMatlab {
    public static boolean nativeIsMatlabThread() {
        return Matlab.nativeIsMatlabThread();
    }

    /** Records the request; there is no native splash screen or about box here. */
    public static void nativeKillSplashScreen() {
        Matlab.record("native", "killSplashScreen", null, null);
    }

    /** The engine's version; the stand-in has none and answers empty. */
    public static String GetMatlabVersion() {
        return "";
    }

    public static void nativeDisplayAboutBox(int windowHandle) {
        Matlab.record("native", "displayAboutBox", new Object[] {windowHandle}, null);
    }
}
