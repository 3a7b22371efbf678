// Stand-in for the maker's help library: a page of the documentation, by its path under the doc root.
package com.mathworks.help.helpui;

import com.mathworks.html.RelativeUrl;

public class DocPage {
    private final RelativeUrl fPath;

    public DocPage(RelativeUrl path) {
        fPath = path;
    }

    /** The page's path (the product's folder and the page, e.g. matlab/index.html). */
    public RelativeUrl getRelativeUrl() {
        return fPath;
    }

    public RelativeUrl getRelativeUrlFromDocRoot() {
        return fPath;
    }
}
