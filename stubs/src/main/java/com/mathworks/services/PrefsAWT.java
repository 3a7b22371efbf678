// Stand-in for the maker's preference services PrefsAWT: colour and font preferences, kept in the same
// store as the other preferences (Prefs).
package com.mathworks.services;

public class PrefsAWT {
    public static void setColorPref(String key, java.awt.Color color) {
        Prefs.setColorPref(key, color);
    }

    public static java.awt.Color getColorPref(String key, java.awt.Color defaultValue) {
        return Prefs.getColorPref(key, defaultValue);
    }
}
