// Stand-in for the maker's browser library: a path relative to another address.
package com.mathworks.html;

public class RelativeUrl extends Url {
    public RelativeUrl(String path) {
        super(path);
    }

    @Override
    public UrlType getType() {
        return UrlType.RELATIVE;
    }

    public String getRelativePath() {
        return getBaseUrl();
    }
}
