/*
 * Keeps the Command Window's preferences, the printing options and font choices, and some display
 * strings. Tab size, session size, line wrap, numeric display, the eighty-column limit and clear
 * confirmation are read from the Prefs store once, in the static initializer, and held in static
 * fields. Getters for those values return the cached field. Each matching setter updates the field
 * first and then persists the value. The function-browser and startup-message flags and the print
 * options are not cached, so each call reads the store again.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

public class CmdWinPrefs {
    static final String CWLINK = "CWLink";
    private static final String SHOW_CLEAR_CONFIRM = "ClearConfirmation";
    static final String SHOW_STARTUP_MSG = "ShowStartupMessage";
    /**
     * Joined with "CommandWindow" to form the key "CommandWindowShowFunctionBrowser", used by both
     * setShowFunctionBrowser and isShowFunctionBrowser.
     */
    public static String SHOW_FUNCTION_BROWSER_BTN = "ShowFunctionBrowser";

    private static int sSessionSize;
    private static boolean sWrapLines;
    private static String sNumericDisplay;
    private static boolean sEightyColumnLimit;
    private static int sTabSize;
    private static boolean sShowClearWindowConfirm;

    /**
     * Print options are bit flags OR-ed into one int and tested with a bitwise AND against each
     * constant.
     */
    public static final int PRINT_HEADER =                    1;
    public static final int PRINT_LINE_NUMBERS =              1 << 2;
    public static final int PRINT_LINE_WRAP =                 1 << 3;
    public static final int PRINT_HEADER1_STYLE =             1 << 20;
    public static final int PRINT_PAGENUM2_STYLE =            1 << 29;
    public static final int PRINT_DOUBLE_LINE =               1 << 25;

    //Syntax color/bw options
    public static final int SYNTAX_BW =                      1 << 12;
    public static final int SYNTAX_COLOR =                    1 << 11;
    /**
     * SYNTAX_STYLE and SYNTAX_OPTIONS_MASK hold the same value: bits 11 and 12 together, 2048 +
     * 4096 = 6144.
     */
    public static final int SYNTAX_STYLE =                    SYNTAX_BW | SYNTAX_COLOR;
    public static final int SYNTAX_OPTIONS_MASK =             SYNTAX_COLOR | SYNTAX_BW;

    //Print Font options
    public static final int TEXT_FONT =                      1 << 15;
    public static final int HEADER_FONT =                     1 << 14;
    /**
     * The default sets both TEXT_FONT and HEADER_FONT, so with no stored print options the body
     * and header both print in the font the Command Window view is showing.
     */
    private static final int sDefaultPrintOptions =            PRINT_HEADER | PRINT_HEADER1_STYLE |
                                                              PRINT_PAGENUM2_STYLE | PRINT_LINE_WRAP | PRINT_DOUBLE_LINE | SYNTAX_BW | TEXT_FONT |
                                                              HEADER_FONT;

    private static ResourceBundle sMLRes =
            ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    static {
        // The default is 8 spaces on Unix and 4 elsewhere. These values are loaded only when the
        // class loads, so a later change made straight to the store is not seen until the matching
        // setter runs.
        sTabSize = Prefs.getIntegerPref("CommandWindowSpacesPerTab", (PlatformInfo.isUnix() ? 8 : 4));
        sSessionSize = Prefs.getIntegerPref("CommandWindowMinSessionSize", 5000);
        sWrapLines = Prefs.getBooleanPref("CommandWindowWrapLines", false);
        sNumericDisplay = Prefs.getStringPref("GeneralNumDisplay", "loose");
        sEightyColumnLimit = Prefs.getBooleanPref("GeneralEightyColumns", true);
        sShowClearWindowConfirm = Prefs.getBooleanPref("CommandWindowClearConfirmation", true);
    }

    public static int getTabSize() {
        return sTabSize;
    }

    /**
     * Package-private, like most setters here. The cache is updated before the store so that
     * getters report the new value at once.
     */
    static void setTabSize(int spaceCnt) {
        sTabSize = spaceCnt;
        Prefs.setIntegerPref("CommandWindowSpacesPerTab", spaceCnt);
    }

    public static int getSessionSize() {
        return sSessionSize;
    }

    static void setSessionSize(int size) {
        sSessionSize = size;
        Prefs.setIntegerPref("CommandWindowMinSessionSize", size);
    }

    public static boolean isWrapLines() {
        return sWrapLines;
    }

    static void setWrapLines(boolean value) {
        sWrapLines = value;
        Prefs.setBooleanPref("CommandWindowWrapLines", value);
    }

    public static boolean shouldShowClearConfirmation() {
        return sShowClearWindowConfirm;
    }

    public static void setShowClearConfirmation(boolean value) {
        sShowClearWindowConfirm = value;
        // The key comes from getShowClearConfirmationPrefKey, which returns the same string the
        // static initializer reads.
        Prefs.setBooleanPref(getShowClearConfirmationPrefKey(), value);
    }

    public static String getShowClearConfirmationPrefKey() {
        return "CommandWindowClearConfirmation";
    }

    /**
     * Writes the "GeneralNumFormat2" key straight to the store; it has no cached field and no
     * getter here.
     */
    static void setNumericFormat(String value) {
        Prefs.setStringPref("GeneralNumFormat2", value);
    }

    public static String getNumericDisplay() {
        return sNumericDisplay;
    }

    static void setNumericDisplay(String value) {
        sNumericDisplay = value;
        Prefs.setStringPref("GeneralNumDisplay", value);
    }

    public static boolean isEightyColumnLimit() {
        return sEightyColumnLimit;
    }

    static void setEightyColumnLimit(boolean c) {
        sEightyColumnLimit = c;
        Prefs.setBooleanPref("GeneralEightyColumns", c);
    }

    public static String getDisplayName() {
        return sMLRes.getString("title.CommandWindow");
    }

    public static String getFontPrefsTagName() {
        return "CommandWindow";
    }

    public static String getDefaultFont() {
        return "CodeFont";
    }

    public static Color getHtmlLinkColor() {
        return ColorPrefs.getHyperlinkColor();
    }

    public static void setShowFunctionBrowser(boolean show) {
        Prefs.setBooleanPref("CommandWindow" + SHOW_FUNCTION_BROWSER_BTN, show);
    }

    public static boolean isShowFunctionBrowser() {
        return Prefs.getBooleanPref("CommandWindow" + SHOW_FUNCTION_BROWSER_BTN, true);
    }

    public static int getPrintOptions() {
        // Reads the stored bitmask, or sDefaultPrintOptions if none is stored, and passes it
        // through EditorPrefsAccessor.correctPrintOptions before returning it.
        return EditorPrefsAccessor.correctPrintOptions(Prefs.getIntegerPref("CommandWindowPrintOptions",
                                                                            sDefaultPrintOptions));
    }

    public static Font getPrintingBodyFont() {
        // With TEXT_FONT set, the stored body font is ignored and the view's current font is
        // converted to a point font. Otherwise the stored "CommandWindowTextFont" is used, with
        // that converted view font as the fallback.
        if((getPrintOptions() & TEXT_FONT) != 0) {
            // Use the font currently shown in the XCmdWndView instance.
            return FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont());
        }
        else {
            return Prefs.getFontPref("CommandWindowTextFont",
                                     FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont()));
        }
    }

    public static Font getPrintingHeaderFont() {
        // With HEADER_FONT set, the header simply reuses the body font. Otherwise it reads
        // "CommandWindowHeaderFont" and falls back to the body font, which itself follows the
        // TEXT_FONT rule above.
        if((getPrintOptions() & HEADER_FONT) != 0) {
            return getPrintingBodyFont();
        }
        else {
            return Prefs.getFontPref("CommandWindowHeaderFont", getPrintingBodyFont());
        }
    }

    public static boolean shouldShowStartingMessage() {
        // Not cached, so this reads the store on every call and sees changes from
        // setShouldShowStartingMessage at once.
        return Prefs.getBooleanPref("CommandWindowShowStartupMessage", true);
    }

    static void setShouldShowStartingMessage(boolean shouldShow) {
        Prefs.setBooleanPref("CommandWindowShowStartupMessage", shouldShow);
    }
}
