// Stand-in for the maker's help widgets: the languages the documentation of a location is in: the installed
// documentation and its web copy here are in English.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Collection;
import java.util.Collections;

public class DocLocaleValidator {
    public DocLocaleValidator(DocLocation location) {
    }

    public Collection<LanguageLocale> getAllowedLanguageLocales() {
        return Collections.singleton(LanguageLocale.ENGLISH);
    }

    public boolean isAllowed(LanguageLocale locale) {
        return getAllowedLanguageLocales().contains(locale);
    }
}
