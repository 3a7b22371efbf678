// Stand-in for the maker's desktop widget library GeneralPrefsPanel: the general preferences; here only the
// toolbox path caching level that its callers read (0: caching off).
package com.mathworks.mlwidgets.prefs;

import com.mathworks.services.Prefs;

public class GeneralPrefsPanel {
    public static int getToolboxCacheLevel() {
        return Prefs.getIntegerPref("GeneralToolboxCacheLevel", 0);
    }
}
