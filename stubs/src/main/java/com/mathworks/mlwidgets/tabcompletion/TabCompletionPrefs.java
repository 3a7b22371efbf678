// Stand-in for the maker's tab completion preferences: how many completions may be listed before the
// user is warned that there are too many.
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.services.Prefs;

public final class TabCompletionPrefs {
    private TabCompletionPrefs() {
    }

    public static int getTooManyTabResultsWarning() {
        return Prefs.getIntegerPref("TabCompletionTooManyResultsWarning", 100);
    }
}
