// Stand-in for the maker's HTML widgets: the languages the documentation can be shown in.
package com.mathworks.mlwidgets.html;

import java.util.Locale;

public enum LanguageLocale {
    ENGLISH(Locale.ENGLISH), JAPANESE(Locale.JAPANESE), CHINESE(Locale.SIMPLIFIED_CHINESE), KOREAN(Locale.KOREAN);

    private final Locale fLocale;

    LanguageLocale(Locale locale) {
        fLocale = locale;
    }

    public Locale getLocale() {
        return fLocale;
    }

    /** The language of the locale; English for a language the documentation is not shown in. */
    public static LanguageLocale fromLocale(Locale locale) {
        for (LanguageLocale value : values()) {
            if (value.fLocale.getLanguage().equals(locale.getLanguage())) {
                return value;
            }
        }
        return ENGLISH;
    }
}
