// Stand-in for the maker's help widgets: where the doc center reads the documentation from (installed or
// web) and in which language, kept as preferences.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.services.Prefs;

public class DocCenterLocalizationPrefs {
    static final String LOCATION = "HelpDocCenterLocation";
    static final String LANGUAGE = "HelpDocCenterLanguage";

    public static DocLocation getDocCenterLocation() {
        return DocLocation.valueOf(Prefs.getStringPref(LOCATION, DocLocation.INSTALLED.name()));
    }

    /** As getDocCenterLocation, for callers that must not fail: a stored value that is no location reads as installed. */
    public static DocLocation getDocCenterLocationSilently() {
        try {
            return getDocCenterLocation();
        } catch (IllegalArgumentException e) {
            return DocLocation.INSTALLED;
        }
    }

    public static LanguageLocale getLanguageLocale() {
        return LanguageLocale.valueOf(Prefs.getStringPref(LANGUAGE, LanguageLocale.ENGLISH.name()));
    }

    public static void setLocalizationPreferences(LocalizationModel model) {
        Prefs.setStringPref(LANGUAGE, model.getLanguageLocale().name());
        Prefs.setStringPref(LOCATION, model.getDocLocation().name());
    }
}
