// Stand-in for the maker's utility library Assert: checks that are on once enabled.
package com.mathworks.util;

public class Assert {
    private static volatile boolean sEnabled;

    public static void enableAssertions(int level) {
        sEnabled = level != 0;
    }

    public static void _assert(boolean condition) {
        _assert(condition, "assertion failed");
    }

    public static void _assert(boolean condition, String message) {
        if (sEnabled && !condition) {
            throw new AssertionError(message);
        }
    }
}
