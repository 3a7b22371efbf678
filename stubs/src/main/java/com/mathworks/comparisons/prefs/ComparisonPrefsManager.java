// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the comparison tool's preferences, read from the preference store.
package com.mathworks.comparisons.prefs;

import com.mathworks.services.Prefs;

public final class ComparisonPrefsManager {
    private static final ComparisonPrefsManager INSTANCE = new ComparisonPrefsManager();

    private ComparisonPrefsManager() {
    }

    public static ComparisonPrefsManager getInstance() {
        return INSTANCE;
    }

    public Boolean getValue(ComparisonPreference<Boolean> preference) {
        return Prefs.getBooleanPref(preference.getKey(), preference.getDefault());
    }
}
