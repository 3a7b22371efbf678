package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

public class ValidateEntitlementByEntitlementIdCommand extends ValidateEntitlementCommand {

    private String entitlementId;

    ValidateEntitlementByEntitlementIdCommand(final String entitlementId) {
        this.entitlementId = entitlementId;
    }

    /**
     * Executes this command.
     *
     * @param controller The controller from which the command was executed
     */
    @Override
    public void execute(final ApplicationController controller) {
        // The id is set before the shared check runs, so the check sees this entitlement rather
        // than an earlier one.
        controller.getModel().setEntitlement(entitlementId);
        super.execute(controller);
    }
}
