// Stand-in for the maker's environment context: this program is the desktop, never the online edition.
package com.mathworks.matlab.environment.context;

public final class Util {
    private Util() {
    }

    public static boolean isMATLABOnline() {
        return Boolean.getBoolean("matlab.online");
    }
}
