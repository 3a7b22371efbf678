// Stand-in for the maker's widget library EditorPrefsAccessor: keeps stored print options consistent.
package com.mathworks.widgets.text;

public class EditorPrefsAccessor {
    private static final int BLACK_AND_WHITE = 0x00001000;
    private static final int COLOR = 0x00000800;

    /** Exactly one of colour and black-and-white printing: colour wins when both are set, black and white when neither. */
    public static int correctPrintOptions(int options) {
        if ((options & COLOR) != 0) {
            return options & ~BLACK_AND_WHITE;
        }
        return options | BLACK_AND_WHITE;
    }
}
