/*
 * Creates the concrete welcome panel and links it with its controller, handing callers only the
 * interface.
 */
package com.mathworks.activationclient.view.welcome;

import com.mathworks.instwiz.InstWizard;

/**
 * Factory to create the welcome panel.
 */
public class WelcomePanelFactory
{
    private WelcomePanelFactory()
    {
    }

    public static WelcomePanel createPanel(InstWizard app, WelcomePanelController wpc)
    {
        WelcomePanelImpl welcomePanel = new WelcomePanelImpl(app, wpc);
        // Registration happens before returning, so the controller can reach the panel as soon as
        // the caller has it.
        wpc.setPanel(welcomePanel);
        return welcomePanel;
    }
}
