// Stand-in for the maker's help library: the root address of the documentation (the installed folder, or the
// web address), and the addresses of its pages built from it: the documentation home
// (documentation-center.html), a page of the whole documentation, a product's page (under the product's
// short name) and the search page (searchresults.html?qdoc=...).
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class DocRoot {
    static final String LANDING_PAGE = "documentation-center.html";
    static final String SEARCH_PAGE = "searchresults.html";

    private final Url fBase;

    public DocRoot(Url base) {
        fBase = base;
    }

    public Url.UrlType getUrlType() {
        return fBase.getType();
    }

    public Url buildGlobalLandingPageUrl() {
        return buildGlobalPageUrl(LANDING_PAGE);
    }

    public Url buildGlobalPageUrl(String relativePath) {
        return UrlBuilder.fromUrl(fBase).append(relativePath).toUrl();
    }

    public Url buildDocSetItemUrl(DocSetItem item, String relativePath) {
        return buildGlobalPageUrl(item.getShortName().isEmpty() ? relativePath : item.getShortName() + "/" + relativePath);
    }

    public Url buildDocPageUrl(DocPage page) {
        return buildGlobalPageUrl(page.getRelativeUrlFromDocRoot().getRelativePath());
    }

    public Url buildSearchPageUrl(String searchText) {
        return buildGlobalPageUrl(SEARCH_PAGE).toUrlBuilder().addParameter("qdoc", searchText).toUrl();
    }

    public boolean isSearchPageUrl(Url url) {
        return url != null && url.getBaseUrl().equals(buildGlobalPageUrl(SEARCH_PAGE).getBaseUrl());
    }

    /** A page under a product's folder is a product page; any other is a global page. */
    public DocUrlType getDocUrlType(Url url) {
        DocPage page = new DocUrlParser(this).resolve(url);
        return page != null && page.getRelativeUrl().getRelativePath().contains("/") ? DocUrlType.PRODUCT_PAGE : DocUrlType.GLOBAL_PAGE;
    }

    /** The path of the address under this root, or null when it is not under it. */
    String relativePath(Url url) {
        String base = fBase.getBaseUrl().replaceFirst("/*$", "/");
        String page = url.getBaseUrl();
        return page.startsWith(base) ? page.substring(base.length()) : null;
    }
}
