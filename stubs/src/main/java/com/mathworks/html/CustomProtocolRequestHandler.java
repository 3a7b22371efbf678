// Stand-in for the maker's browser library: takes the requests to one custom protocol (e.g. "crawlTo:...").
package com.mathworks.html;

public abstract class CustomProtocolRequestHandler extends ProtocolRequestHandler {
    protected CustomProtocolRequestHandler(String protocol) {
        super(new String[] {protocol});
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest request) {
        handleMatchedRequest(request, (CustomProtocolUrl) request.getUrl());
    }

    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url);
}
