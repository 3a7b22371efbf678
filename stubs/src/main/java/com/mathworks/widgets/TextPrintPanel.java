// Stand-in for the maker's widget library TextPrintPanel: reads the packed print options (0x800 print in
// colour, 0x2000 print styles such as italic comments).
package com.mathworks.widgets;

public class TextPrintPanel extends com.mathworks.mwswing.MJPanel {
    public static final int COLOR = 0x00000800;
    public static final int STYLES = 0x00002000;

    public static boolean isColored(int options) {
        return (options & COLOR) != 0;
    }

    public static boolean isStylized(int options) {
        return (options & STYLES) != 0;
    }
}
