package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens a help page in the browser; the topic is the resource key of the page's address.
 */
public class DefaultHelpAction extends AbstractAction {

    private final InstWizard fApp;
    private final String fHelpTopic;

    public DefaultHelpAction(InstWizard app, String helpTopic) {
        fApp = app;
        fHelpTopic = helpTopic;
    }

    public void actionPerformed(ActionEvent e) {
        new BrowserControl(fApp).displayURL(fApp.getResources().getString(fHelpTopic));
    }
}
