/*
 * Builds the login page and passes it to the controller's setPanel before returning it, since the
 * panel's constructor does not register itself.
 */
package com.mathworks.activationclient.view.login;

import com.mathworks.instwiz.InstWizard;

public class LoginPanelFactory {

    private LoginPanelFactory() { }

    public static LoginPanel createPanel(InstWizard wiz, LoginPanelController controller) {
        LoginPanelImpl lp = new LoginPanelImpl(wiz, controller);
        controller.setPanel(lp);
        return lp;
    }

}
