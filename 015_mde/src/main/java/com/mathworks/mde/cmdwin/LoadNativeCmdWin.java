package com.mathworks.mde.cmdwin;

/**
 * Loads the Command Window's native library, once.
 */
final class LoadNativeCmdWin
{
    private static boolean sLoaded;

    private LoadNativeCmdWin()
    {
    }

    static synchronized void loadNativeCmdWin()
    {
        if (!sLoaded) {
            System.loadLibrary("nativecmdwin");
            sLoaded = true;
        }
    }
}
