/*
 * Comparison type for mlx files that presents them through the plain text comparison. Each source
 * is wrapped in a RichCodeSource before comparing. Default parameters for visible columns,
 * whitespace handling and showing differences only are copied from the comparison preferences, and
 * merging is switched off. They are re-read before each comparison.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.TextComparison;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterColumnsVisible;
import com.mathworks.comparisons.param.parameter.CParameterIgnoreWhitespace;
import com.mathworks.comparisons.param.parameter.CParameterShowDifferencesOnly;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.prefs.ComparisonPrefsManager;
import com.mathworks.comparisons.prefs.preference.CPreferenceColumnsVisible;
import com.mathworks.comparisons.prefs.preference.CPreferenceIgnoreWhitespace;
import com.mathworks.comparisons.prefs.preference.CPreferenceShowDifferencesOnly;
import com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.mde.richeditor.comparison.CDataTypeMlxFile;
import com.mathworks.mde.richeditor.comparison.RichCodeSource;

import java.util.ResourceBundle;

/**
 * Represents a live code comparison type.
 *
 */
public class LiveCodeComparisonType extends ComparisonTypeFileExtensionImpl {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Given without a leading dot, as the extension array passed to super expects.
     */
    private static final String MLX_FILE_EXTENSION = "mlx";

    /**
     * Creates a new comparison type for live code binary text files.
     */
    public LiveCodeComparisonType() {
        // The display name comes from the live editor bundle, and the file data type is the shared
        // mlx instance.
        super(BUNDLE.getString("Comparison.Type"),
              CDataTypeMlxFile.getInstance(),
              new String[]{MLX_FILE_EXTENSION});
        // Sets the defaults once so they exist before any comparison has been prepared.
        setDefaultParameters();
    }

    @Override
    public SwingDTClientPlugin createConcreteComparison(ComparisonData c) {
        // Live code files are shown with the text comparison, after prepareForComparison has
        // wrapped each source in a RichCodeSource.
        return new TextComparison(c);
    }

    @Override
    public ComparisonSource prepareForComparison(ComparisonSource source) {
        return new RichCodeSource(source);
    }

    /**
     * Reads the current preference values each time it is called, so a later call picks up
     * preference changes.
     */
    private void setDefaultParameters() {
        setDefaultParameter(CParameterColumnsVisible.getInstance(),
                ComparisonPrefsManager.getInstance().getValue(CPreferenceColumnsVisible.getInstance()));
        setDefaultParameter(CParameterIgnoreWhitespace.getInstance(),
                ComparisonPrefsManager.getInstance().getValue(CPreferenceIgnoreWhitespace.getInstance()));
        setDefaultParameter(CParameterShowDifferencesOnly.getInstance(),
                ComparisonPrefsManager.getInstance().getValue(CPreferenceShowDifferencesOnly.getInstance()));
        // Merging is always turned off for live code, regardless of preferences.
        setDefaultParameter(ComparisonParameterAllowMerging.getInstance(), false);
    }

    @Override
    protected void prepareForComparison(ComparisonParameterSet params) {
        // Refreshes the defaults from preferences before the superclass prepares the parameter
        // set, so each comparison starts from the latest settings rather than those at
        // construction.
        setDefaultParameters();
        super.prepareForComparison(params);
    }

}
