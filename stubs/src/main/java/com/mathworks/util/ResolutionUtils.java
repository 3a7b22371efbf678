// Stand-in for the maker's utility ResolutionUtils: sizes scaled to the screen's resolution; this stand-in
// draws at the standard resolution, so a size stays as it is.
package com.mathworks.util;

public final class ResolutionUtils {
    private ResolutionUtils() {
    }

    public static int scaleSize(int size) {
        return size;
    }
}
