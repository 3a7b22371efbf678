// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the property Title of a source.
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyTitle extends ComparisonSourceProperty<String> {
    private static final CSPropertyTitle INSTANCE = new CSPropertyTitle();

    private CSPropertyTitle() {
        super("Title");
    }

    public static CSPropertyTitle getInstance() {
        return INSTANCE;
    }
}
