/*
 * Implements the factory by returning a new command object on every call; no instance is cached or
 * reused, and the factory holds no state of its own, so one instance can serve the whole
 * application. Each method maps onto exactly one command class, and several of those, such as
 * ActivateCommand and ConnectToService, are package-private, so code outside this package can get
 * them only through this factory. Arguments are handed straight to the command constructors
 * without any checks.
 */
package com.mathworks.activationclient.command;

public class ControllerCommandFactoryImpl implements ControllerCommandFactory {

    public ControllerCommand createActivateCommand() {
        return new ActivateCommand();
    }

    public ControllerCommand createConnectToServiceCommand(ControllerCommand command) {
        // A null command is accepted; ConnectToService then falls back to the login panel when it
        // runs.
        return new ConnectToService(command);
    }

    public ControllerCommand createConnectToServiceCommand() {
        return new ConnectToService();
    }

    public ControllerCommand createCreateAccountForSelfCommand(String username,
                                                        String password,
                                                        String networkDomain,
                                                        String email
    ) {
        // Builds a CreateProfileForSelf from the four values in the same order they were given.
        return new CreateProfileForSelf(username, password, networkDomain, email);
    }

    public ControllerCommand createCreateProfileForOtherCommand() {
        return new CreateProfileForOther();
    }

    public ControllerCommand createValidateEntitlementCommand() {
        return new ValidateEntitlementCommand();
    }

    /**
     * The given command is only the default: ValidateEntitlementCommand overwrites it whenever a
     * matching entitlement is found, so it runs only when none matches.
     */
    public ControllerCommand createValidateEntitlementCommand(ControllerCommand command) {
        return new ValidateEntitlementCommand(command);
    }

    public ControllerCommand createValidateEntitlementByActivationKeyCommand(String activationKey) {
        // When executed, the key is stored in the model before the inherited validation runs; no
        // follow-up command is passed.
        return new ValidateEntitlementByActivationKeyCommand(activationKey);
    }

    public ControllerCommand createValidateEntitlementByEntitlementIdCommand(final String entitlementId) {
        // Same pattern as the activation-key variant, but the model receives an entitlement id
        // instead.
        return new ValidateEntitlementByEntitlementIdCommand(entitlementId);
    }

    public ControllerCommand createGetEntitlementsCommand() {
        return new GetEntitlements();
    }

    public ControllerCommand createLoginCommand(String username,
                                         String password,
                                         ControllerCommand command) {
        return new Login(username, password, command);
    }

    public ControllerCommand createLoginCommand(String username,
                                         String password) {
        return new Login(username, password);
    }

    public ControllerCommand createShowActivateOtherPanelCommand() {
        return new ShowActivateOtherPanel();
    }

    public ControllerCommand createShowActivationOptionsPanelCommand() {
        return new ShowActivationOptionsPanel();
    }

    public ControllerCommand createShowActivationTypePanelCommand() {
        return new ShowActivationTypePanel();
    }

    public ControllerCommand createShowConfirmationPanelCommand() {
        return new ShowConfirmationPanel();
    }

    public ControllerCommand createShowCreateAccountPanelCommand() {
        return new ShowCreateAccountPanel();
    }

    public ControllerCommand createShowEntitlementSelectionPanelCommand() {
        return new ShowEntitlementSelectionPanel();
    }

    public ControllerCommand createShowFinalPanelCommand() {
        return new ShowFinalPanel();
    }

    public ControllerCommand createShowLoginPanelCommand() {
        return new ShowLoginPanel();
    }

    public ControllerCommand createShowActivationKeyPanelCommand() {
        return new ShowActivationKeyPanel();
    }

    public ControllerCommand createShowUserNamePanelCommand() {
        return new ShowUserNamePanel();
    }

    public ControllerCommand createShowWelcomPanelCommand() {
        return new ShowWelcomePanel();
    }

    public ControllerCommand createShowNextStepsPanelCommand() {
        return new ShowNextStepsPanel();
    }

    public ControllerCommand createFinishCommand() {
        return new FinishCommand();
    }

    public ControllerCommand createStartMatlabCommand() {
        // Starting MATLAB chains straight into a finish command, so callers need not request one
        // separately.
        return new StartMatlabCommand();
    }

    public ControllerCommand createInstallLicenseCommand() {
        return new InstallLicenseCommand();
    }
}
