// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a named parameter of a comparison.
package com.mathworks.comparisons.param;

public class ComparisonParameter<T> {
    private final String fName;

    protected ComparisonParameter(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
