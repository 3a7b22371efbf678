/*
 * Registers Live Script comparison for files with the mlx extension and configures it as a text
 * comparison. The constructor passes a localized type name and the CDataTypeMlxFile data type to
 * the extension-based base class. It then seeds default parameters from the comparison
 * preferences, with merging turned off. Each source is wrapped in a RichCodeSource before
 * comparison. Any display parameter a caller leaves unset is filled from the same preferences
 * before the base class prepares the parameter set.
 */
package com.mathworks.mde.richeditor.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.TextComparison;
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

import java.util.ResourceBundle;

/**
 * MLX implementation of {@link com.mathworks.comparisons.register.ComparisonType}
 */
public class RichCodeComparisonType extends ComparisonTypeFileExtensionImpl {
    
    /**
     * Loaded when the class initializes; a missing bundle, or a missing "Comparison.Type" key in
     * the constructor, throws MissingResourceException.
     */
    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");
    private final static String MLX_FILE_EXTENSION = "mlx";
    
    /**
     * Registers the MLX file extension and the default comparison parameters
     */
    public RichCodeComparisonType() {
        super(BUNDLE.getString("Comparison.Type"), 
                CDataTypeMlxFile.getInstance(),
                new String[] {MLX_FILE_EXTENSION});
        // Defaults are captured from preferences once per instance; later preference changes reach
        // a comparison only through the fill-in in prepareForComparison.
        setDefaultParameters();
    }
    
    public Comparison createComparison(final ComparisonData comparisonData) {
        // Both sources are handed to the generic text comparison.
        return new TextComparison(comparisonData);
    }
    
    public ComparisonSource prepareForComparison(final ComparisonSource inputUncheckedSource) {
        // Wrapping gives the source the MLX source type while its data and lifecycle stay with the
        // input source.
        return new RichCodeSource(inputUncheckedSource);
    }
    
    private void setDefaultParameters() {
        setDefaultParameter(CParameterColumnsVisible.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceColumnsVisible.getInstance()));
        setDefaultParameter(CParameterIgnoreWhitespace.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceIgnoreWhitespace.getInstance()));
        setDefaultParameter(CParameterShowDifferencesOnly.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceShowDifferencesOnly.getInstance()));
        // Merging is fixed off here rather than read from a preference, and prepareForComparison
        // never fills it in.
        setDefaultParameter(ComparisonParameterAllowMerging.getInstance(), false);
    }

    @Override
    public void prepareForComparison(final ComparisonParameterSet inputParameterSet) {
        if(!inputParameterSet.hasParameter(CParameterColumnsVisible.getInstance())) {
            inputParameterSet.setValue(CParameterColumnsVisible.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceColumnsVisible.getInstance()));
        }
        if(!inputParameterSet.hasParameter(CParameterIgnoreWhitespace.getInstance())) {
            inputParameterSet.setValue(CParameterIgnoreWhitespace.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceIgnoreWhitespace.getInstance()));
        }
        if(!inputParameterSet.hasParameter(CParameterShowDifferencesOnly.getInstance())) {
            inputParameterSet.setValue(CParameterShowDifferencesOnly.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceShowDifferencesOnly.getInstance()));
        }
        super.prepareForComparison(inputParameterSet);
    }
}
