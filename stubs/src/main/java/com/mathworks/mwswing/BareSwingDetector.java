// Stand-in for the maker's Swing extensions: the check that only the maker's Swing subclasses are
// made. The stand-in checks nothing, so a caller that builds plain Swing parts has nothing to be
// exempted from.
package com.mathworks.mwswing;

public final class BareSwingDetector {
    private BareSwingDetector() {
    }

    public static void exempt() {
    }

    public static void reinstate() {
    }
}
