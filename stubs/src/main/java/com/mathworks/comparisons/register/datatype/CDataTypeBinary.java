// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): binary data, the root of the kinds that are not text.
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public final class CDataTypeBinary extends ComparisonDataType {
    private static final CDataTypeBinary INSTANCE = new CDataTypeBinary();

    private CDataTypeBinary() {
        super("Binary", null);
    }

    public static CDataTypeBinary getInstance() {
        return INSTANCE;
    }
}
