// Stand-in for the maker's browser library: a page's request to go to an address.
package com.mathworks.html;

public class BrowserRequest {
    private final Url fUrl;

    public BrowserRequest(Url url) {
        fUrl = url;
    }

    public Url getUrl() {
        return fUrl;
    }
}
