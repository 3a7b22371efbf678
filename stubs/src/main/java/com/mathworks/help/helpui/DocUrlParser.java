// Stand-in for the maker's help library: finds the documentation page that an address names under a doc root.
package com.mathworks.help.helpui;

import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

public class DocUrlParser {
    private final DocRoot fDocRoot;

    public DocUrlParser(DocRoot docRoot) {
        fDocRoot = docRoot;
    }

    /** The page, or null when the address is not a page of the documentation. */
    public DocPage resolve(Url url) {
        String path = url == null ? null : fDocRoot.relativePath(url);
        return path == null || path.isEmpty() ? null : new DocPage(new RelativeUrl(path));
    }
}
