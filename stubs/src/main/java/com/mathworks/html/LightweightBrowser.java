// Stand-in for the maker's HTML components: the lightweight (embedded Chromium) browser, which is not rebuilt:
// the stand-in (mlwidgets.html.LightweightBrowserFactory) shows pages in a Swing pane and runs no scripts.
package com.mathworks.html;

import java.awt.Component;

public interface LightweightBrowser {
    void load(String url);

    Component getComponent();

    /** Scripts are not run: the stand-in has no script engine. */
    void executeScript(String script);

    void dispose();
}
