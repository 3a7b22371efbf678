/*
 * Holds the email and password typed on the login panel and asks the model to validate the pair
 * after each change. Next gets a login command only when a ValidEmailAndPassword message reports
 * true. The command that login chains to comes from start-state messages, and it stays null unless
 * a StartStateKey or StartStateTokenKey message arrives. Choosing to create an account disables
 * both fields and points Next at the create-account panel.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.CreatingAccountForSelf;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateTokenKey;
import com.mathworks.activationclient.model.message.ValidEmailAndPassword;
import com.mathworks.activationclient.view.login.LoginPanel;
import com.mathworks.activationclient.view.login.LoginPanelController;

public class LoginPanelControllerImpl extends BasePanelController implements LoginPanelController {

    private LoginPanel panel;
    /**
     * The follow-up that is passed into the login command. Start-state messages set it, and it is
     * read only when a valid-credentials message builds that command.
     */
    private ControllerCommand nextCommand;
    /**
     * Each setter sends both stored values. The field that has not been typed yet is still null
     * when the first one changes.
     */
    private String password;
    private String emailAddress;
    
    public LoginPanelControllerImpl(ApplicationController controller, ActivationModel model, ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
    }
    
    /**
     * May be set once only. The logging-in choice is copied from the model before the base panel
     * is wired.
     */
    public final void setPanel(LoginPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        boolean loggingIn =  model.isLoggingIn();
        this.panel.setLoggingIn(loggingIn);
        super.setPanel(panel);
        // Next stays disabled until a ValidEmailAndPassword message enables it.
        setNextButtonCommand(null);
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
        model.validateEmailPassword(emailAddress, this.password);
    }
    
    @Override
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        model.validateEmailPassword(this.emailAddress, password);
    }
    
    @Override
    public void setLoggingIn(boolean isMathworks) {
        model.setLoggingIn(isMathworks);
    }
    
    /**
     * The login command captures the email, password and nextCommand as they are now. A
     * start-state message arriving later does not change a command that is already installed.
     */
    void dispatch(ValidEmailAndPassword message) { 
        if (message.getValue() == true) {
            setNextButtonCommand(commandFactory.createLoginCommand(emailAddress, password, nextCommand));
        } else {
            setNextButtonCommand(null);
        }
    }
    
    /**
     * When the value is false, the fields are re-enabled but Next is left as it was.
     */
    void dispatch(CreatingAccountForSelf message) {
        boolean createingAccount = message.getValue();
        panel.setEmailTextFieldEnabled(!createingAccount);
        panel.setPasswordFieldEnabled(!createingAccount);
        if (createingAccount) {
            setNextButtonCommand(commandFactory.createShowCreateAccountPanelCommand());
        }
    }
    
    /**
     * Builds a chain that validates the entitlement and then shows the activation-key panel. The
     * token variant below builds the identical chain.
     */
    void dispatch(StartStateKey startStateKey) {
        ControllerCommand showCommand = commandFactory.createShowActivationKeyPanelCommand();
        nextCommand = commandFactory.createValidateEntitlementCommand(showCommand);
    }
    
    void dispatch(StartStateTokenKey startStateToeknKey) {
        ControllerCommand showCommand = commandFactory.createShowActivationKeyPanelCommand();
        nextCommand = commandFactory.createValidateEntitlementCommand(showCommand);
    }
    
    @Override
    String getHelpPath() {
        return "help.login";
    }
    
    ControllerCommand getNextCommand() {
        return  nextCommand;
    }
}
