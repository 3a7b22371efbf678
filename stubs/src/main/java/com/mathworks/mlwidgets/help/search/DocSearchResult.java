// Stand-in for the maker's help search: a documentation page found by a search.
package com.mathworks.mlwidgets.help.search;

public class DocSearchResult extends RankedSearchResult {
    private final DocSearchEngine.Page fPage;

    DocSearchResult(DocSearchEngine.Page page, float score) {
        super(page.fTitle, score);
        fPage = page;
    }

    public String getProduct() {
        return fPage.fProduct;
    }

    public String getSection() {
        return fPage.fSection;
    }

    public String getBody() {
        return fPage.fBody;
    }

    public String getRefPageSummary() {
        return fPage.fSummary;
    }

    /** The function a reference page documents (its file's name), or null for another page. */
    public String getRefPageFunction() {
        return fPage.getResultType() == ResultType.FUNCTION ? fPage.fFile.getName().replaceFirst("\\.html?$", "") : null;
    }

    /** The page's path under its product's documentation folder, e.g. ref/plot.html. */
    public String getRelativePath() {
        return fPage.fRelativePath;
    }

    public String getFullUrl() {
        return fPage.fFile.toURI().toString();
    }

    /** The page's character set (the documentation is written in UTF-8). */
    public String getFileEncoding() {
        return "UTF-8";
    }

    public ResultType getResultType() {
        return fPage.getResultType();
    }
}
