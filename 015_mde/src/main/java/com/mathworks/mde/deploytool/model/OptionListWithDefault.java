/*
 * Immutable, ordered option map with a chosen default. The constructor copies the given map and
 * getOptions returns a fresh copy, so callers cannot change the stored options; LinkedHashMap
 * keeps their order.
 */
package com.mathworks.mde.deploytool.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionListWithDefault {
    private final Map<String, String> fOptions;
    private final String fDefaultOption;

    public OptionListWithDefault(Map<String, String> options,
            String defaultOption) {
        fOptions = new LinkedHashMap<String, String>(options);
        fDefaultOption = defaultOption;
    }

    public Map<String, String> getOptions() {
        return new LinkedHashMap<String, String>(fOptions);
    }

    public String getDefault() {
        return fDefaultOption;
    }
}
