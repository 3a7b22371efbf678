// Stand-in for the embedded Chromium browser engine, which is not rebuilt: the Swing component that would show a
// browser's page; it stays empty.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JPanel;

public class BrowserView extends JPanel {
    private final Browser fBrowser;

    public BrowserView(Browser browser) {
        fBrowser = browser;
    }

    public Browser getBrowser() {
        return fBrowser;
    }
}
