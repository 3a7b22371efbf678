// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property ReadableLocation of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyReadableLocation extends ComparisonSourceProperty<java.io.File> {
    private static final CSPropertyReadableLocation INSTANCE = new CSPropertyReadableLocation();

    private CSPropertyReadableLocation() {
        super("ReadableLocation");
    }

    public static CSPropertyReadableLocation getInstance() {
        return INSTANCE;
    }
}
