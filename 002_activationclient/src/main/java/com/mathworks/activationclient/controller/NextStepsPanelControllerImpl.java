package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.view.steps.NextStepsPanel;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;

/**
 * The page that tells how to get a licence file later: it shows this computer's machine id and
 * login name, and Finish ends the client.
 */
public class NextStepsPanelControllerImpl extends BasePanelController implements NextStepsPanelController {

    public NextStepsPanelControllerImpl(ApplicationController controller, ActivationModel model,
                                        ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
        setNextButtonCommand(commandFactory.createFinishCommand());
    }

    public final void setPanel(NextStepsPanel panel) {
        super.setPanel(panel);
    }

    public String getMachineID() {
        return model.getMachineID();
    }

    public String getUserName() {
        return model.getUserName();
    }

    @Override
    String getHelpPath() {
        return "help.steps";
    }
}
