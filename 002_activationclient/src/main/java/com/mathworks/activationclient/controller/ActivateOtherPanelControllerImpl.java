/*
 * Connects the activate-other panel and the model in both directions: the panel's input methods
 * pass names, email and the self/other choice on to the model, while dispatch overloads take model
 * messages and update the panel or the Next button. Validity messages decide where Next leads: the
 * confirmation panel for a valid self entry, a create-profile command for a valid other-person
 * entry, and a null command otherwise. setPanel must run before any dispatch that touches the
 * panel, since those methods use the panel field directly.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.IsLicenseAdmin;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.activationclient.view.other.ActivateOtherPanel;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;

public class ActivateOtherPanelControllerImpl extends BasePanelController
    implements ActivateOtherPanelController
{
    private ActivateOtherPanel panel;

    public ActivateOtherPanelControllerImpl(ApplicationController controller,
                                            ActivationModel model,
                                            ControllerCommandFactory commandFactory
    ) {
        super(controller, model, commandFactory);
    }

    /**
     * Allowed only once; a second panel trips the assert when assertions are enabled. The panel is
     * assigned before the username field is filled and before notifyActivateState, so any dispatch
     * reached from within that call finds a non-null panel; the base class receives the panel
     * last.
     */
    public final void setPanel(ActivateOtherPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        final String userName = model.getUserName();
        this.panel.setUserNameFieldText(userName);
        model.notifyActivateState();
        super.setPanel(panel);
    }

    /**
     * The self/other choice is only recorded in the model; the panel changes when the matching
     * ActivatingForOther or ActivatingForSelf message is dispatched back.
     */
    public void activatingForOther() {
        model.activatingForOther();
    }

    public void activatingForSelf() {
        model.activatingForSelf();
    }

    public void setUserNameForSelf(final String userName) {
        model.setUserNameForSelf(userName);
    }

    public void setFirstNameForOther(final String firstName) {
        model.setFirstNameForOther(firstName);
    }

    public void setLastNameForOther(final String lastName) {
        model.setLastNameForOther(lastName);
    }

    public void setEmailForOther(final String email) {
        model.setEmailForOther(email);
    }

    public void setUserNameForOther(final String userName) {
        model.setUserNameForOther(userName);
    }

    void dispatch(ActivatingForOther msg) {
        panel.setActivatingOther();
    }

    void dispatch(ActivatingForSelf msg) {
        panel.setActivatingSelf();
    }

    void dispatch(DcSelected msg) {
        panel.setUserNameRequired(false);                                   // Dc doesnt need a username
    }

    void dispatch(SnuSelected msg) {
        panel.setUserNameRequired(true);                                    // snu requires a username
    }

    void dispatch(IsLicenseAdmin msg) {
        // Discard this message
    }

    void dispatch(ValidDataForActivateSelf msg) {
        // A true value points Next at the confirmation panel; false clears it, so a later invalid
        // edit cancels an earlier valid one.
        if (msg.getValue()) {
            /* Move on */
            setNextButtonCommand(commandFactory.createShowConfirmationPanelCommand());
        } else {
            /* Don't allow proceeding */
            setNextButtonCommand(null);
        }
    }

    void dispatch(ValidDataForActivateOther msg) {
        // Unlike the self case, a valid other-person entry leads to a create-profile command
        // instead of straight to a panel.
        if (msg.getValue()) {
            /* Move on */
            setNextButtonCommand(commandFactory.createCreateProfileForOtherCommand());
        } else {
            /* Don't allow proceeding */
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        // Help key for this panel, handed back to the base class.
        return "help.other";
    }
}
