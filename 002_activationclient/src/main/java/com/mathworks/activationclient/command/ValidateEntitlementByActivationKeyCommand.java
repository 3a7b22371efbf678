/*
 * Stores an activation key in the model, then runs the inherited entitlement validation, which
 * picks the next panel.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

public class ValidateEntitlementByActivationKeyCommand extends ValidateEntitlementCommand {

    private String activationKey;

    ValidateEntitlementByActivationKeyCommand(String activationKey) {
        this.activationKey = activationKey;
    }

    /**
     * The command becomes the default follow-up, used only when no matching entitlement is found.
     */
    ValidateEntitlementByActivationKeyCommand(final ControllerCommand command, final String activationKey) {
        super(command);
        this.activationKey = activationKey;
    }

    /**
     * Executes this command.
     *
     * @param controller The controller from which the command was executed
     */
    @Override
    public void execute(ApplicationController controller) {
        // The model is updated first, so the inherited validation then runs against that updated
        // state.
        controller.getModel().setActivationKey(activationKey);
        super.execute(controller);
    }
}
