// Stand-in for the maker's file-browser API: which edition this program runs as (the desktop, unless
// the system property matlab.online says the online edition).
package com.mathworks.matlab.api.explorer;

public final class MatlabPlatformUtil {
    private MatlabPlatformUtil() {
    }

    public static boolean isMatlabOnline() {
        return com.mathworks.matlab.environment.context.Util.isMATLABOnline();
    }
}
