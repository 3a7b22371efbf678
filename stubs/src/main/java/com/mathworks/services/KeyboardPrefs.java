// Stand-in for the maker's preference services KeyboardPrefs: the keyboard preferences of the desktop's
// tools, kept in the preference store (Prefs).
package com.mathworks.services;

public class KeyboardPrefs {
    /** The Command Window's tab completion, on unless its preference (CommandWindowTabCompletion) is off. */
    public static boolean isCmdWinTabCompletionEnabled() {
        return Prefs.getBooleanPref("CommandWindowTabCompletion", true);
    }

    public static boolean isEditorTabCompletionEnabled() {
        return Prefs.getBooleanPref("EditorTabCompletion", true);
    }
}
