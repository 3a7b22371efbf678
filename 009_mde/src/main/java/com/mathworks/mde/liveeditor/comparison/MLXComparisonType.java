/*
 * Registers live code comparison for files with the "mlx" extension, under a name read from the
 * resource bundle and the MLX data type. Preparing a source wraps it through MLXComparisonUtils, a
 * concrete comparison is a two-source driver, and getPlugin looks in its own plugin list before
 * asking the base class.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

/**
 * This tells how to compare MLX files
 */
public class MLXComparisonType extends ComparisonTypeFileExtensionImpl {
    /**
     * Loaded when the class initializes; a missing bundle fails there, and a missing key fails in
     * the constructor.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final String MLX_FILE_EXTENSION = "mlx";
    private final Collection<?> supportedPlugins;

    public MLXComparisonType() {
        super(BUNDLE.getString("MLXComparison.Type"), MLXDataType.getInstance(),
            new String[]{MLXComparisonType.MLX_FILE_EXTENSION});
        this.supportedPlugins = getSupportedPlugins();
    }

    public ComparisonSource prepareForComparison(ComparisonSource baseSource) {
        return MLXComparisonUtils.createMLXComparisonSource(baseSource);
    }

    public SwingDTClientPlugin createConcreteComparison(final ComparisonData comparisonData) {
        return new TwoSourceMLXComparisonDriver(comparisonData, MLXDataType.getInstance());
    }

    @Override
    protected void prepareForComparison(final ComparisonParameterSet paramSet) {
        super.prepareForComparison(paramSet);
    }

    @Override
    public <T> T getPlugin(Class<T> pluginClass) {
        // Returns the first plugin that is an instance of the requested class, so asking for a
        // superclass or interface also matches; otherwise the base class answers.
        for (final Object plugin : this.supportedPlugins) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        return super.getPlugin(pluginClass);
    }

    /**
     * Holds one command-line driver, wrapped so that access to the collection is synchronized.
     */
    private static Collection<? super Object> getSupportedPlugins() {
        Collection supportedPlugins = new ArrayList(1);
        supportedPlugins.add(new TwoSourceMLXCommandLineComparisonDriver());
        return Collections.synchronizedCollection(supportedPlugins);
    }
}
