/*
 * Holds the e-mail address, names and activation key typed on the account page. When run, it asks
 * the model to create the account, and only if that succeeds does it run the entitlement check for
 * the same key.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Creates the user's account with an activation key, then looks up the key's entitlement.
 */
class CreateProfileForSelf implements ControllerCommand {

    private final String emailAddress;
    private final String firstName;
    private final String lastName;
    private final String activationKey;

    CreateProfileForSelf(String emailAddress, String firstName, String lastName, String activationKey) {
        this.emailAddress = emailAddress;
        this.firstName = firstName;
        this.lastName = lastName;
        this.activationKey = activationKey;
    }

    public void execute(ApplicationController controller) {
        // On a false result no further command runs.
        if (controller.getModel().createProfileForSelf(emailAddress, firstName, lastName, activationKey)) {
            controller.getCommandFactory().createValidateEntitlementByActivationKeyCommand(activationKey).execute(controller);
        }
    }
}
