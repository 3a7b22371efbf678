// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the parameter allowMerging.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class ComparisonParameterAllowMerging extends ComparisonParameter<Boolean> {
    private static final ComparisonParameterAllowMerging INSTANCE = new ComparisonParameterAllowMerging();

    private ComparisonParameterAllowMerging() {
        super("allowMerging");
    }

    public static ComparisonParameterAllowMerging getInstance() {
        return INSTANCE;
    }
}
