// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a kind of data, refining its parent kind.
package com.mathworks.comparisons.register;

public class ComparisonDataType {
    private final String fName;
    private final ComparisonDataType fParent;

    protected ComparisonDataType(String name, ComparisonDataType parent) {
        fName = name;
        fParent = parent;
    }

    public String getName() {
        return fName;
    }

    public ComparisonDataType getParent() {
        return fParent;
    }
}
