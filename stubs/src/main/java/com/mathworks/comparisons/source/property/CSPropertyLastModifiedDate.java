// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property LastModifiedDate of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyLastModifiedDate extends ComparisonSourceProperty<java.util.Date> {
    private static final CSPropertyLastModifiedDate INSTANCE = new CSPropertyLastModifiedDate();

    private CSPropertyLastModifiedDate() {
        super("LastModifiedDate");
    }

    public static CSPropertyLastModifiedDate getInstance() {
        return INSTANCE;
    }
}
