package com.mathworks.widgets.text;

/**
 * EditorPrefsAccessor: keeps stored print options consistent, and reads the editor preferences
 * (tabs, indenting, the colours of code) from Prefs and ColorPrefs.
 */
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

    public static boolean isEmacsStyleTab() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorEmacsTab", false);
    }

    public static int getSpacesPerTab() {
        return com.mathworks.services.Prefs.getIntegerPref("EditorSpacesPerTab", 4);
    }

    public static int getSpacesPerIndent() {
        return com.mathworks.services.Prefs.getIntegerPref("EditorSpacesPerIndent", 4);
    }

    public static boolean isTabChangedToSpaces() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorTabToSpaces", true);
    }

    /** How code in functions is indented: ClassicFunctionIndent, MixedFunctionIndent or AllFunctionIndent. */
    public static String getMFunctionIndentMode() {
        return com.mathworks.services.Prefs.getStringPref("EditorMFunctionIndentType", "MixedFunctionIndent");
    }

    public static boolean isMSyntaxHighlightingEnabled() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorMSyntaxHighlighting", true);
    }

    /** The colours of code, from the colour preferences "Colors_M_" + category. */
    public static java.awt.Color getKeywordsColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_Keywords");
    }

    public static java.awt.Color getCommentColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_Comments");
    }

    public static java.awt.Color getStringColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_Strings");
    }

    public static java.awt.Color getIncompleteStringColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_UnterminatedStrings");
    }

    public static java.awt.Color getSystemColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_SystemCommands");
    }

    public static java.awt.Color getErrorsColor() {
        return com.mathworks.services.ColorPrefs.getColorPref("Colors_M_Errors");
    }
}
