// Stand-in for the maker's help widgets: makes the localization model of a location and language chosen in
// the preferences.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

public class ModifyLocalizationModelBuilder implements LocalizationModelBuilder {
    private final DocLocation fLocation;
    private final LanguageLocale fLanguage;

    public ModifyLocalizationModelBuilder(DocLocation location, LanguageLocale language) {
        fLocation = location;
        fLanguage = language;
    }

    @Override
    public LocalizationModel buildModel() {
        return new LocalizationModel(fLocation, fLanguage);
    }
}
