// Stand-in for the maker's help widgets: the help panel of the JavaScript help browser, on the Swing HTML
// stand-in (no browser engine, no scripts). Each panel has a name of its own; it reports each page it shows
// on the help panels' location channel, as the page's script would.
package com.mathworks.mlwidgets.help;

import com.mathworks.html.Url;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;
import com.mathworks.mlwidgets.html.MJHtmlPanel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LightweightHelpPanel {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final MJHtmlPanel fHtml = new MJHtmlPanel();
    private final String fName = "LightweightHelpPanel" + COUNT.incrementAndGet();

    public LightweightHelpPanel() {
        fHtml.setName(fName);
        fHtml.addPageChangedListener((com.mathworks.mlwidgets.html.PageChangedListener) e -> {
            Map<String, String> report = new HashMap<String, String>();
            report.put("helppanelid", fName);
            report.put("title", e.getTitle());
            report.put("url", e.getFullUrl());
            MessageServiceFactory.getPageSide().publish(HelpPanelCurrentLocationHandler.CHANNEL, report);
        });
    }

    public String getName() {
        return fName;
    }

    public Component getComponent() {
        return fHtml;
    }

    public void setCurrentLocation(Url url) {
        fHtml.setCurrentLocation(url);
    }

    public String getCurrentLocation() {
        return fHtml.getCurrentLocation();
    }

    /** The page shown inside the panel's frame: the Swing pane has no frames, so the page itself. */
    public String getCurrentIframeLocation() {
        return fHtml.getCurrentLocation();
    }

    public void executeScript(String script) {
        fHtml.executeScript(script);
    }

    public String getHtmlText() {
        return fHtml.getHtmlText();
    }

    public void dispose() {
        fHtml.dispose();
    }

    void goBack() {
        fHtml.goBack();
    }

    void goForward() {
        fHtml.goForward();
    }
}
