package com.mathworks.mde.richeditor.comparison;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonType;

/**
 * Plugin implementation class for rich code based comparisons.
 */
public final class RichCodeComparisonPlugin extends ComparisonPluginImpl {

    /**
     * Constructs a rich code comparison plugin.
     */
    public RichCodeComparisonPlugin() {
        // The plugin contributes only a comparison type, the MLX text comparison.
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, createComparisonType());
    }

    private static ComparisonType createComparisonType() {
        return new RichCodeComparisonType();
    }
}
