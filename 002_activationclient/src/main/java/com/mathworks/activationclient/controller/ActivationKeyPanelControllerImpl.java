/*
 * Keeps the last key typed and passes it to the model for checking. The model answers with a
 * ValidActivationKeyForA2akOffEntitlement message, which the base class routes to dispatch, and
 * dispatch then sets or clears the Next command.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidActivationKeyForA2akOffEntitlement;
import com.mathworks.activationclient.view.key.ActivationKeyPanel;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;

/**
 * The activation key page: once the key has its full length, Next looks its entitlement up.
 */
public class ActivationKeyPanelControllerImpl extends BasePanelController implements ActivationKeyPanelController {

    private ActivationKeyPanel panel;
    /**
     * Set before the model is asked, so a reply handled during that same call already builds its
     * command from the new key.
     */
    private String activationKey;

    public ActivationKeyPanelControllerImpl(ApplicationController controller, ActivationModel model,
                                            ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
    }

    public final void setPanel(ActivationKeyPanel panel) {
        this.panel = panel;
        super.setPanel(panel);
    }

    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public void updateActivationKey(String activationKey) {
        this.activationKey = activationKey;
        model.validateActivationKeyForA2akOffEntitlement(activationKey);
    }

    void dispatch(ValidActivationKeyForA2akOffEntitlement message) {
        if (message.getValue()) {
            // The command captures the key now, so a later edit takes effect only through a fresh
            // message.
            setNextButtonCommand(commandFactory.createValidateEntitlementByActivationKeyCommand(activationKey));
        } else {
            // A false answer clears Next, which disables the button through setNextButtonCommand.
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.key";
    }
}
