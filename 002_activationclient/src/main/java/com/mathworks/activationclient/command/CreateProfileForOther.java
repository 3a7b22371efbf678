package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * An administrator creates the other user's account, then confirms the activation.
 */
class CreateProfileForOther implements ControllerCommand {

    public void execute(ApplicationController controller) {
        if (controller.getModel().createProfileForOther()) {
            controller.getCommandFactory().createShowConfirmationPanelCommand().execute(controller);
        }
    }
}
