/*
 * Turns the page's choices into model calls: the file choice switches the model between activating
 * from a file and not activating, and the chosen file name goes to the model as well. The model's
 * replies come back as messages, and the three dispatch methods handle them by enabling the file
 * selector and setting or clearing the Next command.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingFromLicenseFile;
import com.mathworks.activationclient.model.message.NotActivating;
import com.mathworks.activationclient.model.message.ValidDataForActivateLicenseFile;
import com.mathworks.activationclient.view.options.ActivationOptionsPanel;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;

/**
 * The offline page: with a licence file named, Next activates from it; without one, Next shows the
 * next steps.
 */
public class ActivationOptionsPanelControllerImpl extends BasePanelController implements ActivationOptionsPanelController {

    private ActivationOptionsPanel panel;

    public ActivationOptionsPanelControllerImpl(ApplicationController controller, ActivationModel model,
                                                ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
    }

    public final void setPanel(ActivationOptionsPanel panel) {
        this.panel = panel;
        super.setPanel(panel);
    }

    /**
     * True selects the file route and false the no-activation route; the matching messages are
     * handled below.
     */
    public void activatingFromLicenseFile(boolean activatingFromFile) {
        if (activatingFromFile) {
            model.activatingFromLicenseFile();
        } else {
            model.notActivating();
        }
    }

    public void setLicenseFile(String fileName) {
        model.setLicenseFile(fileName);
    }

    /**
     * Only enables the file chooser; Next waits for ValidDataForActivateLicenseFile.
     */
    void dispatch(ActivatingFromLicenseFile message) {
        panel.setLicenseSelectionEnabled(true);
    }

    /**
     * Not activating needs no further input, so Next is armed at once with the next-steps page.
     */
    void dispatch(NotActivating message) {
        panel.setLicenseSelectionEnabled(false);
        setNextButtonCommand(commandFactory.createShowNextStepsPanelCommand());
    }

    void dispatch(ValidDataForActivateLicenseFile message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createActivateCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.options";
    }
}
