/*
 * Sends each edit of the login name to the model and asks for a check. The resulting
 * ValidMyUserName message sets Next to show the confirmation page, or clears it.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidMyUserName;
import com.mathworks.activationclient.view.username.UserNamePanel;
import com.mathworks.activationclient.view.username.UserNamePanelController;

/**
 * The login-name page of a named-user activation; it starts with this computer's login name.
 */
public class UserNamePanelControllerImpl extends BasePanelController implements UserNamePanelController {

    private UserNamePanel panel;

    public UserNamePanelControllerImpl(ApplicationController controller, ActivationModel model,
                                       ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
    }

    public final void setPanel(UserNamePanel panel) {
        this.panel = panel;
        super.setPanel(panel);
        // Filled in after super.setPanel, so any queued messages have already been handled when
        // the field gets the model's user name.
        this.panel.setUserNameTextField(model.getUserName());
    }

    public void updateMyUserName(String userName) {
        // Store first, then validate: validateMyUserName takes no argument, so it checks the name
        // the model holds.
        model.setUserNameForSelf(userName);
        model.validateMyUserName();
    }

    void dispatch(ValidMyUserName message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createShowConfirmationPanelCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.user";
    }
}
