// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property Name of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyName extends ComparisonSourceProperty<String> {
    private static final CSPropertyName INSTANCE = new CSPropertyName();

    private CSPropertyName() {
        super("Name");
    }

    public static CSPropertyName getInstance() {
        return INSTANCE;
    }
}
