// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a preference of the comparison tool, kept in the preference store.
package com.mathworks.comparisons.prefs;

public class ComparisonPreference<T> {
    private final String fKey;
    private final T fDefault;

    protected ComparisonPreference(String key, T defaultValue) {
        fKey = key;
        fDefault = defaultValue;
    }

    public String getKey() {
        return fKey;
    }

    public T getDefault() {
        return fDefault;
    }
}
