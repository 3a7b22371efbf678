package com.mathworks.widgets.text.mcode;

import java.util.Map;

import org.netbeans.editor.Settings;

/**
 * Puts the M settings into the map of the M kit class: the function indenting type, bracket matching
 * and the token colourings.
 */
public class MSettingsInitializer extends Settings.AbstractInitializer {

    private final Class fMKitClass;

    public MSettingsInitializer(Class mKitClass) {
        super("m-settings-initializer"); //NOI18N
        fMKitClass = mKitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == fMKitClass) {
            settingsMap.put("function-indenting-type", MSettingsDefaults.defaultFunctionIndentingType);
            settingsMap.put("highlight-matching-bracket", MSettingsDefaults.defaultHighlightMatchingBracket);
            new MSettingsDefaults.MTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
        }
    }
}
