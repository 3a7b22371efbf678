// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property AbsoluteName of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyAbsoluteName extends ComparisonSourceProperty<String> {
    private static final CSPropertyAbsoluteName INSTANCE = new CSPropertyAbsoluteName();

    private CSPropertyAbsoluteName() {
        super("AbsoluteName");
    }

    public static CSPropertyAbsoluteName getInstance() {
        return INSTANCE;
    }
}
