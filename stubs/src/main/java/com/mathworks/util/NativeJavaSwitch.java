// Stand-in for the maker's switch that lets its Java classes load their native libraries; this
// build has none of them, so the switch is only kept.
package com.mathworks.util;

public final class NativeJavaSwitch {
    private static boolean sLoadingEnabled = true;

    private NativeJavaSwitch() {
    }

    public static void setLoadingEnabled(boolean enabled) {
        sLoadingEnabled = enabled;
    }
}
