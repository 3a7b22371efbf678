// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the preference ComparisonIgnoreWhitespace.
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

public final class CPreferenceIgnoreWhitespace extends ComparisonPreference<Boolean> {
    private static final CPreferenceIgnoreWhitespace INSTANCE = new CPreferenceIgnoreWhitespace();

    private CPreferenceIgnoreWhitespace() {
        super("ComparisonIgnoreWhitespace", false);
    }

    public static CPreferenceIgnoreWhitespace getInstance() {
        return INSTANCE;
    }
}
