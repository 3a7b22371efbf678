package com.mathworks.activationclient.view.selection;

import com.mathworks.instwiz.InstWizard;

/**
 * Simple factory for EntitlementSelectionPanel interface implementations.
 *
 * @see EntitlementSelectionPanel
 * @see EntitlementSelectionPanelController
 */

public class EntitlementSelectionPanelFactory {
    /**
     * Only the static createPanel is meant to be used, so no instances are made.
     */
    private EntitlementSelectionPanelFactory() {
    }

    /**
     * Create a new EntitlementSelectionPanel implementation with the supplied controller.
     *
     * @param wiz        the InstWizard object used to configure the panel.
     * @param controller the controller instance handling panel callbacks
     * @return an instance of <tt>EntitlementSelectionPanel</tt> configured with the supplied controller.
     */
    public static EntitlementSelectionPanel createPanel(InstWizard wiz, EntitlementSelectionPanelController controller) {
        EntitlementSelectionPanelImpl impl = new EntitlementSelectionPanelImpl(wiz, controller);
        // The controller is given the panel before the caller gets it, because the panel
        // constructor never calls setPanel itself.
        controller.setPanel(impl);
        return impl;
    }
}
