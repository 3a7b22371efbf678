package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonType;

/**
 * Comparison plugin which adds support for the live code file type
 */

public final class LiveCodeComparisonPlugin extends ComparisonPluginImpl {

    /**
     * Instantiates a plugin for the {@link LiveCodeComparisonType live code comparison-type}.
     */
    public LiveCodeComparisonPlugin() {
        // Registers the live code type as this plugin's comparison-type component, with a new type
        // instance for each plugin instance.
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, createComparisonType());
    }

    private static ComparisonType createComparisonType() {
        return new LiveCodeComparisonType();
    }
}
