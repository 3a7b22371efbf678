// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the parameter ignoreWhitespace.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterIgnoreWhitespace extends ComparisonParameter<Boolean> {
    private static final CParameterIgnoreWhitespace INSTANCE = new CParameterIgnoreWhitespace();

    private CParameterIgnoreWhitespace() {
        super("ignoreWhitespace");
    }

    public static CParameterIgnoreWhitespace getInstance() {
        return INSTANCE;
    }
}
