// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property InputStream of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyInputStream extends ComparisonSourceProperty<java.io.InputStream> {
    private static final CSPropertyInputStream INSTANCE = new CSPropertyInputStream();

    private CSPropertyInputStream() {
        super("InputStream");
    }

    public static CSPropertyInputStream getInstance() {
        return INSTANCE;
    }
}
