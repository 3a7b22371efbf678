/*
 * Builds an activation type panel and hands it to its controller through setPanel before returning
 * it, so the controller can reach the panel it drives.
 */
package com.mathworks.activationclient.view.type;

import com.mathworks.instwiz.InstWizard;

public class ActivationTypePanelFactory {
    private ActivationTypePanelFactory() {
    }

    public static ActivationTypePanel createPanel(final InstWizard aInstWizard, final ActivationTypePanelController aController) {
        final ActivationTypePanelImpl impl = new ActivationTypePanelImpl(aInstWizard, aController);
        aController.setPanel(impl);
        return impl;
    }
}
