// Stand-in for the maker's services library ColorPrefs: the colour preferences, stored in Prefs under
// "Colors..." keys, with listeners per key prefix.
package com.mathworks.services;

import java.awt.Color;

public class ColorPrefs {
    /** The syntax colour categories of code: keywords, comments, strings, unterminated strings, system commands, errors. */
    public static final String[] M_CATEGORIES = {"Keywords", "Comments", "Strings", "UnterminatedStrings", "SystemCommands", "Errors"};
    public static final String[] HTML_CATEGORIES = {"HyperlinkColor"};

    public static Color getTextColor() {
        return Prefs.getColorPref("ColorsText", Color.BLACK);
    }

    public static Color getBackgroundColor() {
        return Prefs.getColorPref("ColorsBackground", Color.WHITE);
    }

    public static Color getColorPref(String key) {
        return Prefs.getColorPref(key, defaultColor(key));
    }

    private static Color defaultColor(String key) {
        if (key.endsWith(M_CATEGORIES[0])) {
            return Color.BLUE;
        }
        if (key.endsWith(M_CATEGORIES[1])) {
            return new Color(0x228B22);
        }
        if (key.endsWith(M_CATEGORIES[3]) || key.endsWith(M_CATEGORIES[5])) {
            return Color.RED;
        }
        if (key.endsWith(M_CATEGORIES[2]) || key.endsWith(M_CATEGORIES[4])) {
            return new Color(0xA020F0);
        }
        if (key.endsWith(HTML_CATEGORIES[0])) {
            return Color.BLUE;
        }
        return getTextColor();
    }

    public static void addColorListener(String keyPrefix, PrefListener listener) {
        Prefs.addListener(listener, keyPrefix);
    }

    public static void removeColorListener(String keyPrefix, PrefListener listener) {
        Prefs.removeListener(listener);
    }
}
