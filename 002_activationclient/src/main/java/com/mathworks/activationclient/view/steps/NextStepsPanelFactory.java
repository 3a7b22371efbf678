package com.mathworks.activationclient.view.steps;

import com.mathworks.instwiz.InstWizard;

/**
 * Simple factory for NextStepsPanel interface implementations.
 *
 * @see NextStepsPanel
 * @see NextStepsPanelController
 */

public class NextStepsPanelFactory {
    /**
     * Only the static createPanel is meant to be used, so no instances are made.
     */
    private NextStepsPanelFactory() {
    }

    /**
     * Create a new NextStepsPanel implementation with the supplied controller.
     *
     * @param wiz        the InstWizard object used to configure the panel.
     * @param controller the controller instance handling panel callbacks
     * @return an instance of <tt>NextStepsPanel</tt> configured with the supplied controller.
     */
    public static NextStepsPanel createPanel(InstWizard wiz, NextStepsPanelController controller) {
        NextStepsPanelImpl impl = new NextStepsPanelImpl(wiz, controller);
        // The controller receives the panel here and not in the panel constructor, before the
        // caller gets it back.
        controller.setPanel(impl);
        return impl;
    }
}
