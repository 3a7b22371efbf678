// Stand-in for the maker's browser library: takes the requests of a page whose address starts with one of
// its prefixes (e.g. "productfilter:done") and hands the address to handleMatchedUrl.
package com.mathworks.html;

public abstract class ProtocolRequestHandler {
    private final String[] fPrefixes;

    protected ProtocolRequestHandler(String[] prefixes) {
        fPrefixes = prefixes.clone();
    }

    /** Whether the request is this handler's; if so, it is handled. */
    public boolean handleRequest(BrowserRequest request) {
        String url = request.getUrl().toString();
        for (String prefix : fPrefixes) {
            if (url.startsWith(prefix + ":")) {
                handleMatchedRequest(request);
                return true;
            }
        }
        return false;
    }

    protected void handleMatchedRequest(BrowserRequest request) {
        handleMatchedUrl(request.getUrl().toString());
    }

    protected void handleMatchedUrl(String url) {
    }
}
