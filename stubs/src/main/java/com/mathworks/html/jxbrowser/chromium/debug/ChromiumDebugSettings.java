// Stand-in for the maker's embedded Chromium browser engine, which is not rebuilt: the debugger page of a browser
// started for debugging, and the view that shows it.
package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.swing.BrowserView;

public class ChromiumDebugSettings {
    private final String fDebugUrl;
    private final BrowserView fBrowserView;

    public ChromiumDebugSettings(String debugUrl, BrowserView browserView) {
        fDebugUrl = debugUrl;
        fBrowserView = browserView;
    }

    public String getDebugUrl() {
        return fDebugUrl;
    }

    public BrowserView getBrowserView() {
        return fBrowserView;
    }
}
