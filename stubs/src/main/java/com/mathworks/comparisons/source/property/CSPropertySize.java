// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property Size of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertySize extends ComparisonSourceProperty<Long> {
    private static final CSPropertySize INSTANCE = new CSPropertySize();

    private CSPropertySize() {
        super("Size");
    }

    public static CSPropertySize getInstance() {
        return INSTANCE;
    }
}
