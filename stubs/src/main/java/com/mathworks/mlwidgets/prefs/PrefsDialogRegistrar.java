// Stand-in for the maker's desktop widget library PrefsDialogRegistrar, which the preferences dialog tells of
// each panel registered (by reflection, as addInitPanel): it keeps the areas and their classes in that order.
package com.mathworks.mlwidgets.prefs;

import java.util.ArrayList;
import java.util.List;

public class PrefsDialogRegistrar {
    private static final List<String[]> sInitPanels = new ArrayList<String[]>();

    static synchronized void addInitPanel(String prefsArea, String registrant) {
        sInitPanels.add(new String[] {prefsArea, registrant});
    }
}
