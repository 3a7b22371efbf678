/*
 * Builds the activation key page, passes it to the controller's setPanel and returns it; the
 * panel's own constructor also passes itself there before this.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.instwiz.InstWizard;

public class ActivationKeyPanelFactory {

    private ActivationKeyPanelFactory() { }

    public static ActivationKeyPanel createPanel(InstWizard wiz, ActivationKeyPanelController controller) {
        ActivationKeyPanelImpl akp = new ActivationKeyPanelImpl(wiz, controller);
        controller.setPanel(akp);
        return akp;
    }

}
