package com.mathworks.mde.help;

import com.mathworks.services.Prefs;

/**
 * The help browser's own preferences: how many searches the search history keeps, and the PDF reader.
 */
final class HelpBrowserPrefs {
    private static final String SEARCH_HISTORY_MAXIMUM_SIZE = "HelpSearchHistoryMaximumSize";
    private static final String PDF_READER = "HelpPDF_Reader";

    private HelpBrowserPrefs() {
    }

    static int getSearchHistoryMaximumSize() {
        return Prefs.getIntegerPref(SEARCH_HISTORY_MAXIMUM_SIZE, 25);
    }

    static void setSearchHistoryMaximumSize(int size) {
        Prefs.setIntegerPref(SEARCH_HISTORY_MAXIMUM_SIZE, size);
    }

    static String getPdfReader() {
        return Prefs.getStringPref(PDF_READER, "acroread");
    }

    static void setPdfReader(String reader) {
        Prefs.setStringPref(PDF_READER, reader);
    }
}
