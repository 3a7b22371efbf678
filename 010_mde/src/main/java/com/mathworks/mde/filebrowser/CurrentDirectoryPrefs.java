/*
 * Holds the file browser's display and auto-refresh preferences in static fields that are loaded
 * from the Prefs store once, when the class is initialized, and answers later reads from those
 * fields. Each setter updates its field and then writes the same value through to Prefs under the
 * matching key, so the cached field and the stored value stay in step.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.services.Prefs;

public class CurrentDirectoryPrefs {
    /**
     * Appended to "FileBrowser" to form the stored key, giving "FileBrowserAutoRefresh";
     * TIMER_INTERVAL likewise gives "FileBrowserTimerInterval".
     */
    private static String AUTO_REFRESH = "AutoRefresh";
    static String TIMER_INTERVAL = "TimerInterval";

    private static boolean sShowFileTypes = Prefs.getBooleanPref("FileBrowserShowFileTypes", true);
    private static boolean sShowLastModified = Prefs.getBooleanPref("FileBrowserShowLastModifiedDates", true);
    private static boolean sShowDescriptions = Prefs.getBooleanPref("FileBrowserShowDescriptions", true);
    private static boolean sShowCommentBlock = Prefs.getBooleanPref("FileBrowserShowCommentBlock", false);
    private static boolean sAutofresh = Prefs.getBooleanPref("FileBrowser" + AUTO_REFRESH, true);
    /**
     * Refresh interval, defaulting to 2 when nothing is stored; setTimerSize stores whatever int
     * it gets, and the preferences panel's spinner keeps it between 1 and 1000.
     */
    private static int sTimerSize = Prefs.getIntegerPref("FileBrowser" + TIMER_INTERVAL, 2);

    static void setShowFileTypes(boolean show) {
        sShowFileTypes = show;
        Prefs.setBooleanPref("FileBrowserShowFileTypes", show);
    }
    
    static void setShowLastModified(boolean show) {
        sShowLastModified = show;
        Prefs.setBooleanPref("FileBrowserShowLastModifiedDates", show);
    }
    
    static void setShowDescriptions(boolean show) {
        sShowDescriptions = show;
        Prefs.setBooleanPref("FileBrowserShowDescriptions", show);
    }
    
    static void setShowCommentBlock(boolean show) {
        sShowCommentBlock = show;
        Prefs.setBooleanPref("FileBrowserShowCommentBlock", show);
    }
    
    static boolean getShowFileTypes() {
        return sShowFileTypes;
    }
    
    /**
     * Unlike the other getters, this reads Prefs on every call and has no cached field or setter
     * in this class.
     */
    static boolean getShowFileSizes() {
        return Prefs.getBooleanPref("FileBrowserShowFileSizes", true);
    }

    static boolean getShowLastModified() {
        return sShowLastModified;
    }
    
    static boolean getShowDescriptions() {
        return sShowDescriptions;
    }
    
    static boolean getShowCommentBlock() {
        return sShowCommentBlock;
    }
    
    static boolean isAutoRefreshEnabled() {
        return sAutofresh;
    }
    
    static void setAutofresh(boolean autofresh) {
        sAutofresh = autofresh;
        Prefs.setBooleanPref("FileBrowser" + AUTO_REFRESH, autofresh);
    }
    
    public static int getTimerSize() {
        return sTimerSize;
    }
    
    static void setTimerSize(int timerSize) {
        sTimerSize = timerSize;
        Prefs.setIntegerPref("FileBrowser" + TIMER_INTERVAL, timerSize);
    }
}
