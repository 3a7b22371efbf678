// Stand-in for the maker's documentation search library: finds a page's translation for a language, in a
// folder named after the language beside the page; without one, the page itself.
package com.mathworks.helpsearch.index;

import java.io.File;
import java.util.Locale;

public class LocaleFileLocator {
    private final Locale fLocale;

    public LocaleFileLocator(Locale locale) {
        fLocale = locale;
    }

    public File locate(File page) {
        File translated = new File(new File(page.getParentFile(), fLocale.getLanguage()), page.getName());
        return !fLocale.getLanguage().equals("en") && translated.isFile() ? translated : page;
    }
}
