// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the parameter columnsVisible.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterColumnsVisible extends ComparisonParameter<Boolean> {
    private static final CParameterColumnsVisible INSTANCE = new CParameterColumnsVisible();

    private CParameterColumnsVisible() {
        super("columnsVisible");
    }

    public static CParameterColumnsVisible getInstance() {
        return INSTANCE;
    }
}
