// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the preference ComparisonColumnsVisible.
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

public final class CPreferenceColumnsVisible extends ComparisonPreference<Boolean> {
    private static final CPreferenceColumnsVisible INSTANCE = new CPreferenceColumnsVisible();

    private CPreferenceColumnsVisible() {
        super("ComparisonColumnsVisible", true);
    }

    public static CPreferenceColumnsVisible getInstance() {
        return INSTANCE;
    }
}
