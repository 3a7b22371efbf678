/*
 * Builds the create-account panel and then hands it to the controller. The panel's constructor
 * already asks the controller for the key mask before setPanel runs, so that call cannot depend on
 * the panel.
 */
package com.mathworks.activationclient.view.create;

import com.mathworks.instwiz.InstWizard;

public class CreateAccountPanelFactory {

    private CreateAccountPanelFactory() {
        // prevent instantiation
    }

    public static CreateAccountPanel createPanel(final InstWizard wizard,
                                                 final CreateAccountPanelController controller) {
        final CreateAccountPanelImpl panel = new CreateAccountPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
