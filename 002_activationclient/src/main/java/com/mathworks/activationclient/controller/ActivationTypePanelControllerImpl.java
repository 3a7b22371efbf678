/*
 * Handles the choice between the two activation types on the type panel, updating the model and
 * setting where Next leads. After snuSelected, the route depends on whether the account
 * administers the selected entitlement; after dcSelected, the user is marked as activating for
 * self and Next goes to confirmation. Both paths call validateActivateState before the Next
 * command is set.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.view.type.ActivationTypePanel;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class ActivationTypePanelControllerImpl extends BasePanelController
    implements ActivationTypePanelController
{
    private ActivationTypePanel panel;

    public ActivationTypePanelControllerImpl(ApplicationController controller,
                                             ActivationModel model,
                                             ControllerCommandFactory commandFactory
    ) {
        super(controller, model, commandFactory);
    }

    /**
     * Set once; a second call trips the assert when assertions are enabled.
     */
    public final void setPanel(ActivationTypePanel panel) {
        assert null == this.panel;
        this.panel = panel;
        super.setPanel(panel);
    }

    /**
     * The updateModel methods only record the type in the model; routing to the next panel happens
     * in snuSelected and dcSelected.
     */
    public void updateModelSnu() {
        model.setActivationTypeSnu();
    }

    public void updateModelDc() {
        model.setActivationTypeDc();
    }

    public void snuSelected() {
        // The account's selected entitlement must be non-null, since its id is read at once.
        final Account account = model.getAccount();
        final MWAEntitlement requestedEntitlement = account.getSelectedEntitlement();
        final String ent_id = requestedEntitlement.getId();

        ControllerCommand command = null;

        // Admins go to the activate-other panel, which leaves the self/other choice to that panel;
        // non-admins are marked as activating for self here and sent to the username panel.
        if( account.isAdmin( ent_id ))
            // If the user is an admin for this product...
            command = commandFactory.createShowActivateOtherPanelCommand();
        else {
            // Otherwise just activate for self
            model.activatingForSelf();
            command = commandFactory.createShowUserNamePanelCommand();
        }

        // Runs after activatingForSelf, so validation sees the updated state.
        model.validateActivateState();
        setNextButtonCommand(command);
    }

    public void dcSelected() {
        final ControllerCommand command = null;

        model.activatingForSelf();
        // No admin check on this path: dcSelected always leads to confirmation.
        final ControllerCommand show_command = commandFactory.createShowConfirmationPanelCommand();
        model.validateActivateState();

        setNextButtonCommand(show_command);
    }

    @Override
    String getHelpPath() {
        return "help.type";
    }
}
