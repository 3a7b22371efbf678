/*
 * Builds the activation options panel and links it with its controller, so the controller already
 * holds the panel before callers get it.
 */
package com.mathworks.activationclient.view.options;

import com.mathworks.instwiz.InstWizard;

public class ActivationOptionsPanelFactory {
    private ActivationOptionsPanelFactory() {
    }

    public static ActivationOptionsPanel createPanel(
        final InstWizard instWiz, final ActivationOptionsPanelController controller) {

        ActivationOptionsPanelImpl panel = new ActivationOptionsPanelImpl(instWiz, controller);
        controller.setPanel(panel);
        return panel;
    }
}
