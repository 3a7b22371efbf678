// Stand-in for the maker's help library: a configuration of the documentation: where it is (installed or
// web), its doc root, its documentation set, and the same documentation in its installed or web form.
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public abstract class DocConfig<T extends Url> {
    public abstract DocRoot getDocRoot();

    public abstract DocumentationSet getDocumentationSet();

    public abstract DocLocation getDocLocation();

    public abstract DocConfig<FileUrl> toLocalConfig();

    public abstract DocConfig<WebUrl> toWebConfig() throws MalformedURLException;

    public Url.UrlType getUrlType() {
        return getDocRoot().getUrlType();
    }

    public DocUrlParser getDocUrlParser() {
        return new DocUrlParser(getDocRoot());
    }
}
