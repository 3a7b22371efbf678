// Stand-in for the maker's browser library: HtmlComponent, a component that shows web pages. Here every one
// is the Swing HTML stand-in (mlwidgets.html); no browser engine is rebuilt.
package com.mathworks.html;

import java.awt.Component;

public interface HtmlComponent {
    Component getComponent();

    void setCurrentLocation(Url url);

    String getCurrentLocation();

    void setHtmlText(String html);

    String getHtmlText();

    void reload();

    HtmlActions getActions();

    /** Runs a script in the page and hands its result to the listener (null: the stand-in runs none). */
    void executeScript(String script, HtmlDataListener<String> listener);

    void executeScript(String script);

    void addPageChangedListener(PageChangedListener listener);

    void removePageChangedListener(PageChangedListener listener);

    void addTitleChangedListener(HtmlDataListener<String> listener);

    void removeTitleChangedListener(HtmlDataListener<String> listener);

    void addStatusTextListener(StatusTextListener listener);

    void removeStatusTextListener(StatusTextListener listener);

    void dispose();
}
