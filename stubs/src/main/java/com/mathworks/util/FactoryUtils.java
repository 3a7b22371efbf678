// Stand-in for the maker's utilities: FactoryUtils, where the caller runs.
package com.mathworks.util;

public final class FactoryUtils {
    private FactoryUtils() {
    }

    /** Whether the caller runs on the engine's thread. */
    public static boolean isMatlabThread() {
        return com.mathworks.jmi.Matlab.nativeIsMatlabThread();
    }
}
