/*
 * Builds a user-name panel and hands it to its controller through setPanel before returning it, so
 * the controller holds the panel.
 */
package com.mathworks.activationclient.view.username;

import com.mathworks.instwiz.InstWizard;

public class UserNamePanelFactory {

    private UserNamePanelFactory() {
    }

    public static UserNamePanel createPanel(final InstWizard aInstWizard, final UserNamePanelController aController) {
        final UserNamePanelImpl impl = new UserNamePanelImpl(aInstWizard, aController);
        aController.setPanel(impl);
        return impl;
    }
}
