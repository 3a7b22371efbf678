// Stand-in for the maker's widget library STPPrefsManager: the preferences of the code panes; here the
// colouring of code in print, which keeps each token's screen font and prints it in black.
package com.mathworks.widgets;

import java.awt.Color;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;

public class STPPrefsManager {
    private static final STPPrefsManager sInstance = new STPPrefsManager();

    private static final Settings.Evaluator sPrintColoringEvaluator = new Settings.Evaluator() {
        public Object getValue(Class kitClass, String settingName) {
            String screenName = settingName.endsWith(SettingsUtil.PRINT_COLORING_SUFFIX)
                    ? settingName.substring(0, settingName.length() - SettingsUtil.PRINT_COLORING_SUFFIX.length()) + SettingsUtil.COLORING_SUFFIX
                    : settingName;
            Object screen = Settings.getValue(kitClass, screenName);
            return new Coloring((screen instanceof Coloring) ? ((Coloring) screen).getFont() : null, Color.BLACK, null);
        }
    };

    public static STPPrefsManager getInstance() {
        return sInstance;
    }

    public static Settings.Evaluator getPrintColoringEvaluator() {
        return sPrintColoringEvaluator;
    }
}
