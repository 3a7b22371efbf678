package com.mathworks.activation;

import com.mathworks.instwiz.InstWizard;

import java.util.logging.Level;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows a tip while the pointer is over a link of a text pane, and logs each link followed (the
 * pane itself opens it).
 */
final class ComponentLinkListener implements HyperlinkListener {
    private final InstWizard fApp;
    private final JEditorPane fPane;
    private final String fTip;

    ComponentLinkListener(InstWizard app, JEditorPane pane, String tip) {
        fApp = app;
        fPane = pane;
        fTip = tip;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            fPane.setToolTipText(fTip);
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            fPane.setToolTipText(null);
        } else {
            fApp.log(Level.FINE, e.getDescription());
        }
    }
}
