// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a named property of a source, of type T.
package com.mathworks.comparisons.source;

public class ComparisonSourceProperty<T> {
    private final String fName;

    protected ComparisonSourceProperty(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }
}
