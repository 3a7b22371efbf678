// Stand-in for the maker's clipboard service of web pages: the pages of the Swing stand-in browser use the
// system clipboard directly, so the service has nothing to do.
package com.mathworks.services.clipboardservice;

public final class ConnectorClipboardService {
    private static final ConnectorClipboardService sInstance = new ConnectorClipboardService();

    public static ConnectorClipboardService getInstance() {
        return sInstance;
    }
}
