// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the parameter showDifferencesOnly.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterShowDifferencesOnly extends ComparisonParameter<Boolean> {
    private static final CParameterShowDifferencesOnly INSTANCE = new CParameterShowDifferencesOnly();

    private CParameterShowDifferencesOnly() {
        super("showDifferencesOnly");
    }

    public static CParameterShowDifferencesOnly getInstance() {
        return INSTANCE;
    }
}
