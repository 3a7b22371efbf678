/*
 * Collects the four fields of the create-account form. Each update stores the new value and asks
 * the model to validate all four current values together. The model replies with
 * ValidCreateAccountData, and the dispatch overload then either gives Next a create-account
 * command built from the stored values or clears Next. Fields the user has not entered yet are
 * sent to the model as null.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidCreateAccountData;
import com.mathworks.activationclient.view.create.CreateAccountPanel;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;

/**
 * Implementation of the CreateAccount panel adapter.
 * <p>
 * Data is validated every time the email address, first name, last name or
 * activation key are updated.
 * If the data is valid the next button gets a command that creates the account.
 */
public class CreateAccountPanelControllerImpl
    extends BasePanelController
    implements CreateAccountPanelController {
    private CreateAccountPanel panel;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String activationKey;


    public CreateAccountPanelControllerImpl(ApplicationController applicationController, ActivationModel model,
                                            ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    /**
     * Next is cleared after super.setPanel, so it cannot be used until the model reports valid
     * data.
     */
    public final void setPanel(CreateAccountPanel panel) {
        assert (null == this.panel);
        this.panel = panel;
        super.setPanel(panel);
        setNextButtonCommand(null);
    }

    /**
     * The mask comes from the model unchanged.
     */
    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public void updateEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        // Each updater validates all four fields, not only the one that changed.
        model.validateCreateAccountData(this.emailAddress, firstName, lastName, activationKey);
    }

    public void updateFirstName(String firstName) {
        this.firstName = firstName;
        model.validateCreateAccountData(emailAddress, this.firstName, lastName, activationKey);
    }

    public void updateLastName(String lastName) {
        this.lastName = lastName;
        model.validateCreateAccountData(emailAddress, firstName, this.lastName, activationKey);
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
        model.validateCreateAccountData(emailAddress, firstName, lastName, this.activationKey);
    }

    /**
     * The command captures the field values as they are at this moment. A later edit starts a new
     * validation, and its reply replaces this command or clears Next.
     */
    void dispatch(ValidCreateAccountData validCreateAccountData) {
        if (validCreateAccountData.getValue()) {
            setNextButtonCommand(commandFactory.createCreateAccountForSelfCommand(emailAddress, firstName, lastName, activationKey));
        } else {
            setNextButtonCommand(null);
        }
    }
    
    @Override
    String getHelpPath() {
        return "help.create";
    }
}
