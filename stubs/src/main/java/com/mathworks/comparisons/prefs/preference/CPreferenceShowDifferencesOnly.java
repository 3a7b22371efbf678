// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the preference ComparisonShowDifferencesOnly.
package com.mathworks.comparisons.prefs.preference;

import com.mathworks.comparisons.prefs.ComparisonPreference;

public final class CPreferenceShowDifferencesOnly extends ComparisonPreference<Boolean> {
    private static final CPreferenceShowDifferencesOnly INSTANCE = new CPreferenceShowDifferencesOnly();

    private CPreferenceShowDifferencesOnly() {
        super("ComparisonShowDifferencesOnly", false);
    }

    public static CPreferenceShowDifferencesOnly getInstance() {
        return INSTANCE;
    }
}
