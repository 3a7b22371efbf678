/*
 * Builds the final panel and registers it with its controller. The panel's constructor has already
 * wired its finish button and checkbox to that controller.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.instwiz.InstWizard;

public class FinalPanelFactory {

    private FinalPanelFactory() {
        // prevent construction
    }

    public static FinalPanel createPanel(final InstWizard wizard, final FinalPanelController controller) {
        final FinalPanelImpl finalPanel = new FinalPanelImpl(wizard, controller);
        controller.setPanel(finalPanel);
        return finalPanel;
    }
}
