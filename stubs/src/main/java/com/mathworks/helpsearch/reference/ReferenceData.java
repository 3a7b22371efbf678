// Stand-in for the maker's documentation search library: a reference page, the product's
// documentation it belongs to and its path under the product's folder.
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.product.DocSetItem;

public class ReferenceData {
    private final DocSetItem fDocSetItem;
    private final String fRelativePath;

    public ReferenceData(DocSetItem docSetItem, String relativePath) {
        fDocSetItem = docSetItem;
        fRelativePath = relativePath;
    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    public String getRelativePath() {
        return fRelativePath;
    }
}
