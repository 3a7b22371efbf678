// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property ShortTitle of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyShortTitle extends ComparisonSourceProperty<String> {
    private static final CSPropertyShortTitle INSTANCE = new CSPropertyShortTitle();

    private CSPropertyShortTitle() {
        super("ShortTitle");
    }

    public static CSPropertyShortTitle getInstance() {
        return INSTANCE;
    }
}
