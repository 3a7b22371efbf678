/*
 * Reads and writes the Array Editor's number format, whether Enter moves the cell selection, and
 * which way it moves, each under its own key in the Prefs store. The key getters let other classes
 * subscribe to changes of one setting. Missing values default to format 0, motion on, and
 * direction 0.
 */
package com.mathworks.mde.array;

import com.mathworks.services.Prefs;

class ArrayEditorPrefs {

    private static final String FORMAT_KEY          = "ArrayEditorFormat";
    private static final String ENTER_MODE_KEY      = "ArrayEditorEMoves";
    private static final String ENTER_DIRECTION_KEY = "ArrayEditorEDirection";
    /**
     * Direction codes run down 0, right 1, up 2, left 3, which matches the item order of the
     * preferences panel's direction combo box.
     */
    public static final int DIRECTION_RIGHT         = 1;
    public static final int DIRECTION_LEFT          = 3;
    public static final int DIRECTION_DOWN          = 0;
    public static final int DIRECTION_UP            = 2;

    private ArrayEditorPrefs() {}

    static void setDefaultFormat(int format) {
        Prefs.setIntegerPref(FORMAT_KEY, format);
    }

    static int getDefaultFormat() {
        return Prefs.getIntegerPref(FORMAT_KEY, 0);
    }

    static String getDefaultFormatKey() {
        return FORMAT_KEY;
    }

    static boolean isEnterCausesMotion() {
        return Prefs.getBooleanPref(ENTER_MODE_KEY, true); 
    }

    static void setEnterCausesMotion(boolean val) {
        Prefs.setBooleanPref(ENTER_MODE_KEY, val);
    }

    static String getEnterCausesMotionKey() {
        return ENTER_MODE_KEY;
    }

    /**
     * Default 0 is DIRECTION_DOWN.
     */
    static int getEnterMotionDirection() {
        return Prefs.getIntegerPref(ENTER_DIRECTION_KEY, 0);
    } 

    static void setEnterMotionDirection(int val) {
        Prefs.setIntegerPref(ENTER_DIRECTION_KEY, val);
    } 

    static String getEnterMotionDirectionKey() {
        return ENTER_DIRECTION_KEY;
    }
}
