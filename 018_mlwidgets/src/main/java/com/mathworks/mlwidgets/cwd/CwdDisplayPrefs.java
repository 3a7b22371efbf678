package com.mathworks.mlwidgets.cwd;

import com.mathworks.services.Prefs;

/**
 * Preferences of the current-folder box: how many folders its history keeps.
 */
public class CwdDisplayPrefs {

    private static final String NUM_DIRS_KEY = "CwdDisplay.NumDirectoriesToSave";
    private static final int DEFAULT_NUM_DIRS = 20;

    public static int getNumDirectoriesToSave() {
        return Prefs.getIntegerPref(NUM_DIRS_KEY, DEFAULT_NUM_DIRS);
    }

    public static void setNumDirToSave(int numDirs) {
        Prefs.setIntegerPref(NUM_DIRS_KEY, numDirs);
    }
}
