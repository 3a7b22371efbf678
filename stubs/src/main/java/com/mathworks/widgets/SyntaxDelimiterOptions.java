// Stand-in for the maker's widget library SyntaxDelimiterOptions: reads the packed bracket-matching
// options. Bit 0: match while typing; bit 1: match while moving with the arrow keys. Then four bits
// each for the kind of mark (1 underline both, 2 highlight both, 3 highlight the mate, 4 beep,
// 5 strike through): typing match, typing mismatch, arrow match, arrow mismatch; 0 means the default
// (3, 4, 1, 5).
package com.mathworks.widgets;

public class SyntaxDelimiterOptions {
    private static int field(int options, int shift, int defaultValue) {
        int v = (options >> shift) & 0xF;
        return v == 0 ? defaultValue : v;
    }

    public static boolean isDelimMatchingWhileTyping(int options) {
        return (options & 1) != 0;
    }

    public static boolean isDelimMatchingWhileMousing(int options) {
        return (options & 2) != 0;
    }

    public static int getDelimMatchTypeWhileTyping(int options) {
        return field(options, 4, 3);
    }

    public static int getDelimMismatchTypeWhileTyping(int options) {
        return field(options, 8, 4);
    }

    public static int getDelimMatchTypeWhileMousing(int options) {
        return field(options, 12, 1);
    }

    public static int getDelimMismatchTypeWhileMousing(int options) {
        return field(options, 16, 5);
    }
}
