// Stand-in for the maker's documentation search library: a page of a product's documentation, by its path
// under the product's folder, with the pages it links to.
package com.mathworks.helpsearch.index;

import java.util.List;

public class DocumentationDocument {
    private final String fRelativePath;
    private final List<String> fLinks;

    public DocumentationDocument(String relativePath, List<String> links) {
        fRelativePath = relativePath;
        fLinks = links;
    }

    public String getRelativePath() {
        return fRelativePath;
    }

    public List<String> getLinks() {
        return fLinks;
    }
}
