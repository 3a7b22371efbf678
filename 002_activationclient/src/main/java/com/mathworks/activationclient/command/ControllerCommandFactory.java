/*
 * Declares one creation method per step of the activation flow, so commands and panel controllers
 * get their successors through the controller's factory instead of constructing them. Overloads
 * that take a ControllerCommand accept a follow-up to be run by the created command; the forms
 * without it leave the follow-up to the command's own default.
 */
package com.mathworks.activationclient.command;

/**
 * A ControllerCommandFactory supplies Commands to an ApplicationController.
 */
public interface ControllerCommandFactory {
    ControllerCommand createActivateCommand();
    /**
     * The given command is what runs after a successful service connection; the no-argument form
     * below takes the default.
     */
    ControllerCommand createConnectToServiceCommand(ControllerCommand command);
    ControllerCommand createConnectToServiceCommand();
    /**
     * Takes the account details as arguments, whereas the profile-for-other method below takes
     * none.
     */
    ControllerCommand createCreateAccountForSelfCommand(String username,
                                                        String password,
                                                        String networkDomain,
                                                        String email);
    ControllerCommand createCreateProfileForOtherCommand();
    ControllerCommand createValidateEntitlementCommand();
    /**
     * The given command is run only if validation finds no matching entitlement.
     */
    ControllerCommand createValidateEntitlementCommand(ControllerCommand command);
    ControllerCommand createValidateEntitlementByActivationKeyCommand(String activationKey);
    ControllerCommand createValidateEntitlementByEntitlementIdCommand(String entitlementId);
    ControllerCommand createGetEntitlementsCommand();
    /**
     * The command argument is the step to run after login; the two-argument form omits it.
     */
    ControllerCommand createLoginCommand(String username,
                                         String password,
                                         ControllerCommand command);
    ControllerCommand createLoginCommand(String username,
                                         String password);
    ControllerCommand createShowActivateOtherPanelCommand();
    ControllerCommand createShowActivationOptionsPanelCommand();
    ControllerCommand createShowActivationTypePanelCommand();
    ControllerCommand createShowConfirmationPanelCommand();
    ControllerCommand createShowCreateAccountPanelCommand();
    ControllerCommand createShowEntitlementSelectionPanelCommand();
    ControllerCommand createShowFinalPanelCommand();
    ControllerCommand createShowLoginPanelCommand();
    ControllerCommand createShowActivationKeyPanelCommand();
    ControllerCommand createShowUserNamePanelCommand();
    ControllerCommand createShowWelcomPanelCommand();
    ControllerCommand createShowNextStepsPanelCommand();
    ControllerCommand createFinishCommand();
    ControllerCommand createStartMatlabCommand();
    ControllerCommand createInstallLicenseCommand();
}
