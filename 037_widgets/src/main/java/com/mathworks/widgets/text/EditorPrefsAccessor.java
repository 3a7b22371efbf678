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

    /** The packed print options, made consistent. */
    public static int getPrintOptions() {
        return correctPrintOptions(com.mathworks.services.Prefs.getIntegerPref("EditorPrintOptions", COLOR));
    }

    /** The font of code in the editor. */
    public static java.awt.Font getFont() {
        return com.mathworks.services.Prefs.getFontPref("EditorFont", com.mathworks.services.FontPrefs.getCodeFont());
    }

    /** The key binding set: 1 Windows, 2 Emacs, 3 Macintosh; by default that of the platform. */
    public static int getKeyBindingScheme() {
        return com.mathworks.services.Prefs.getIntegerPref("EditorKeyBindingScheme", com.mathworks.util.PlatformInfo.isMacintosh() ? 3 : 1);
    }

    /** The colour that marks the cell holding the caret ("Editorhighlight-lines"). */
    public static java.awt.Color getHighlightingColor() {
        return com.mathworks.services.Prefs.getColorPref("Editorhighlight-lines", new java.awt.Color(0xFFFFE0));
    }

    /** Whether M code folds (the master switch of the code folding preferences). */
    public static boolean isCodeFoldingEnabled() {
        return com.mathworks.services.Prefs.getBooleanPref("Editorcode-folding-enable", true);
    }

    public static boolean getShowLineNumbers() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorShowLineNumbers", true);
    }

    public static boolean isHighlightCaretRow() {
        return com.mathworks.services.Prefs.getBooleanPref("Editorhighlight-caret-row-boolean", false);
    }

    public static java.awt.Color getHighlightCaretRowColor() {
        return com.mathworks.services.Prefs.getColorPref("Editorhighlight-caret-row-boolean-color", new java.awt.Color(0xE8F2FE));
    }

    /** The line that marks the text width limit: whether it shows, at which column, how wide, in which colour. */
    public static boolean isTextLimitOn() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorRightTextLineVisible", true);
    }

    public static int getTextLimit() {
        return com.mathworks.services.Prefs.getIntegerPref("EditorRightTextLineLimit", 75);
    }

    public static int getTextLimitLineWidth() {
        return com.mathworks.services.Prefs.getIntegerPref("EditorRightTextLimitLineWidth", 1);
    }

    public static java.awt.Color getTextLimitLineColor() {
        return com.mathworks.services.Prefs.getColorPref("EditorRightTextLimitLineColor", java.awt.Color.LIGHT_GRAY);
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

    public static com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme getMatlabIndentingScheme() {
        return com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.fromInternalName(getMFunctionIndentMode());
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
