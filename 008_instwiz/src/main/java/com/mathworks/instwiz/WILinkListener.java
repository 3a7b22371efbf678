package com.mathworks.instwiz;

import com.mathworks.instwiz.proxy.ProxyUIFactory;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This class handles links clicks so that the user is not taken
 * completely away from the flow of the install program
 */
public class WILinkListener implements HyperlinkListener {

    private final BrowserControl control;

    private InstWizard app;


    public WILinkListener(final InstWizard app) {
        this.app = app;
        this.control = new BrowserControl(this.app);
    }


    /**
     * Handles activation of a link
     *
     * @param e event object for the link activation
     */
    public void hyperlinkUpdate(final HyperlinkEvent e) {
        // Only activations are handled; hover enter and exit events are ignored.
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
            final URL url = e.getURL();
            // getURL is null when the href is not a valid URL, so the raw href from the
            // description is used instead.
            final String urlStr = (url == null) ? e.getDescription() : url.toString();

            // The href "PROXY", in any case, opens the proxy settings dialog instead of a browser.
            if ("PROXY".equalsIgnoreCase(urlStr)) {
                ProxyUIFactory.createProxyDialog(this.app, "http://www.vendor.example/").setVisible(true);
            } else {
                this.control.displayURL(urlStr);
            }
        }
    }

}
