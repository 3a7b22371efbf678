package com.mathworks.widgets.text.mcode;

import java.awt.Color;

/**
 * Helpers for showing code analyzer messages.
 */
public final class MLintUtils {
    private MLintUtils() {
    }

    /** The colour a message of the severity is marked with: red for errors (above 1), orange for warnings. */
    public static Color getColorForSeverity(int severity) {
        return severity > 1 ? Color.RED : Color.ORANGE;
    }
}
