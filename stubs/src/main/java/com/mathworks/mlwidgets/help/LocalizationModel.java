// Stand-in for the maker's help widgets: a choice of the documentation's location and language.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

public class LocalizationModel {
    private final DocLocation fLocation;
    private final LanguageLocale fLanguage;

    LocalizationModel(DocLocation location, LanguageLocale language) {
        fLocation = location;
        fLanguage = language;
    }

    DocLocation getDocLocation() {
        return fLocation;
    }

    LanguageLocale getLanguageLocale() {
        return fLanguage;
    }
}
