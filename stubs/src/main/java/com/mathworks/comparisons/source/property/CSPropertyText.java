// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property Text of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyText extends ComparisonSourceProperty<String> {
    private static final CSPropertyText INSTANCE = new CSPropertyText();

    private CSPropertyText() {
        super("Text");
    }

    public static CSPropertyText getInstance() {
        return INSTANCE;
    }
}
