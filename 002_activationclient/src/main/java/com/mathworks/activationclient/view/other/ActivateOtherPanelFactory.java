/*
 * Builds the panel for activating another user and hands it to its controller first, so the
 * controller already holds it when callers receive it.
 */
package com.mathworks.activationclient.view.other;

import com.mathworks.instwiz.InstWizard;

public class ActivateOtherPanelFactory {
    private ActivateOtherPanelFactory() {
    }

    public static ActivateOtherPanel createPanel(final InstWizard instWiz, final ActivateOtherPanelController controller) {
        ActivateOtherPanelImpl panel = new ActivateOtherPanelImpl(instWiz, controller);
        controller.setPanel(panel);
        return panel;
    }
}
