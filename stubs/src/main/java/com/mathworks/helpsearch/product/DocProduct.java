// Stand-in for the maker's documentation search library: an installed product's documentation, with the
// product's name.
package com.mathworks.helpsearch.product;

public class DocProduct extends DocSetItem {
    private final String fDisplayName;

    public DocProduct(String shortName, String displayName) {
        super(shortName);
        fDisplayName = displayName;
    }

    public String getDisplayName() {
        return fDisplayName;
    }
}
