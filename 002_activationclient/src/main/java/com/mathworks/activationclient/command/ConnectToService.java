/*
 * Connects the model to its services and, on success, runs a follow-up command; when none was
 * supplied, a login-panel command from the factory is used. A failed connection runs nothing.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

class ConnectToService implements ControllerCommand {

    private ControllerCommand command = null;

    /**
     * A null argument leaves the field null, so execute later falls back to the login panel.
     */
    ConnectToService(ControllerCommand command) {
        this();
        if (command != null) {
            this.command = command;
        }
    }

    ConnectToService() { }

    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        boolean worked = model.connectToServices();
        if (worked) {
            ControllerCommandFactory factory = controller.getCommandFactory();

            // The fallback is stored in the field, so a later execute reuses the same login-panel
            // command object.
            if (command == null) {
                command = factory.createShowLoginPanelCommand();
            }
            command.execute(controller);
        }
    }
}
