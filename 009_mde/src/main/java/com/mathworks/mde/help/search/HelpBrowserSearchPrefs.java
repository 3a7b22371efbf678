/*
 * Reads and writes the help-search result cap and highlight-preview flag through Prefs, guarded by
 * an availability check held in a replaceable static provider. Each accessor asks
 * sDependencyProvider first. When it reports unavailable, reads fall back to fixed values and
 * writes are dropped, so the preference store is not touched.
 */
package com.mathworks.mde.help.search;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

public class HelpBrowserSearchPrefs {
    /**
     * Key suffix; each Prefs key here is "Help" plus the suffix, so this one becomes
     * "Help_MaxSearchResults".
     */
    private static final String MAX_SEARCH_RESULTS = "_MaxSearchResults";
    private static final int MAX_SEARCH_RESULTS_DEFAULT = 500;
    private static final String SHOW_SEARCH_HIGHLIGHTS = "ShowSearchPreviews";
    private static SearchPrefsDependencyProvider sDependencyProvider =
        new DefaultDependencyProvider();

    private HelpBrowserSearchPrefs() { }

    static int getMaxSearchResults() {
        // When unavailable this returns 500; otherwise it returns the stored integer, with 500
        // passed to Prefs as the default.
        return sDependencyProvider.isMatlabAvailable()
            ? Prefs.getIntegerPref("Help" + MAX_SEARCH_RESULTS,
                                       MAX_SEARCH_RESULTS_DEFAULT)
            : MAX_SEARCH_RESULTS_DEFAULT;
    }

    static void setShouldShowHighlights(boolean theValue) {
        if (sDependencyProvider.isMatlabAvailable()) {
            Prefs.setBooleanPref("Help" + SHOW_SEARCH_HIGHLIGHTS, theValue);
        }
    }

    static boolean shouldShowHighlights(boolean theDefaultValue) {
        // When unavailable this returns true whatever theDefaultValue is; the default applies only
        // to the stored-preference lookup.
        return !sDependencyProvider.isMatlabAvailable()
            || Prefs.getBooleanPref("Help" + SHOW_SEARCH_HIGHLIGHTS,
                                        theDefaultValue);
    }

    static boolean shouldShowHighlights() {
        return shouldShowHighlights(false);
    }

    public interface SearchPrefsDependencyProvider {
        boolean isMatlabAvailable();
    }

    private static class DefaultDependencyProvider implements SearchPrefsDependencyProvider {
        public boolean isMatlabAvailable() {
            return Matlab.isMatlabAvailable();
        }
    }

    /**
     * Replaces the provider consulted by every accessor above.
     */
    private static synchronized void setDependencyProvider(SearchPrefsDependencyProvider theDependencyProvider) {
        sDependencyProvider = theDependencyProvider;
    }

    private static synchronized SearchPrefsDependencyProvider getDependencyProvider() {
        return sDependencyProvider;
    }
}
