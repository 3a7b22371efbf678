/*
 * Asks the model to activate and, only when that returns true, builds an install-license command
 * from the controller's factory and runs it at once on the same controller.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

class ActivateCommand implements ControllerCommand {
    public void execute(ApplicationController controller) {
        if (controller.getModel().activate()) {
            ControllerCommandFactory factory = controller.getCommandFactory();
            final ControllerCommand nextCommand = factory.createInstallLicenseCommand();
            nextCommand.execute(controller);
        }
    }
}
