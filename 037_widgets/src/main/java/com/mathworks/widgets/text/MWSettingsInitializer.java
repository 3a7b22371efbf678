package com.mathworks.widgets.text;

import java.util.Map;

import org.netbeans.editor.Settings;

/**
 * Puts the settings of the MW kits into the map of MWKit, where every MW kit finds them: the emacs
 * smart tab, the tab size, the indent width and whether tabs are typed as spaces.
 */
public class MWSettingsInitializer extends Settings.AbstractInitializer {

    public MWSettingsInitializer() {
        super("mw-settings-initializer"); //NOI18N
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == MWKit.class) {
            settingsMap.put("emacs-smart-tab", MWSettingsDefaults.defaultEmacsSmartTab);
            settingsMap.put("spaces-per-tab", MWSettingsDefaults.defaultSpacesPerTab);
            settingsMap.put("spaces-per-indent", MWSettingsDefaults.defaultSpacesPerIndent);
            settingsMap.put("expand-tabs", MWSettingsDefaults.defaultExpandTabs);
        }
    }
}
