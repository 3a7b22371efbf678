// Stand-in for the maker's example gallery: the gallery web page under the gallery's domain
// (ExamplePrefs), with the filter it was asked for, if any, as its "filter" parameter.
package com.mathworks.mlwidgets.examples;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class ExampleGalleryWebappConfig implements ExampleGalleryConfig {
    static final String PAGE = "toolbox/matlab/helptools/examplegallery/index.html";

    private final String fFilter;

    public ExampleGalleryWebappConfig() {
        this(null);
    }

    public ExampleGalleryWebappConfig(String filter) {
        fFilter = filter;
    }

    @Override
    public Url getUrl() {
        UrlBuilder builder = Url.parseSilently(ExamplePrefs.getExampleGalleryDomain()).toUrlBuilder().append(PAGE);
        return (fFilter == null ? builder : builder.addParameter("filter", fFilter)).toUrl();
    }
}
