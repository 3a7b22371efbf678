// Stand-in for the maker's documentation search library: an item of the documentation set, a product's
// documentation: its short name (the folder under the doc root) and its landing page; the item with an
// empty short name is the whole documentation, whose landing page is the documentation home.
package com.mathworks.helpsearch.product;

public class DocSetItem {
    private final String fShortName;

    public DocSetItem(String shortName) {
        fShortName = shortName;
    }

    public String getShortName() {
        return fShortName;
    }

    /** The product's first page, under its folder. */
    public String getLandingPage() {
        return fShortName.isEmpty() ? "documentation-center.html" : "index.html";
    }
}
