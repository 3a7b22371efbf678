// Stand-in for the maker's desktop widget library WorkspacePrefs: the Workspace browser's statistics
// preferences, kept in Prefs.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.services.Prefs;

public class WorkspacePrefs {
    /** The largest number of elements for which the browser computes statistics. */
    public static Integer getStatCalculationsNumelLimit() {
        return Prefs.getIntegerPref("WorkspaceStatNumelLimit", 500000);
    }

    public static void setStatCalculationsNumelLimit(int limit) {
        Prefs.setIntegerPref("WorkspaceStatNumelLimit", limit);
    }

    public static boolean getUseNaNsForStatCalculations() {
        return Prefs.getBooleanPref("WorkspaceStatUseNaNs", true);
    }

    public static void setUseNaNsForStatCalculations(boolean useNaNs) {
        Prefs.setBooleanPref("WorkspaceStatUseNaNs", useNaNs);
    }
}
