/*
 * Looks up the entitlement that matches the account's activation key and, when one exists, picks
 * the next panel from the model and entitlement state, then runs it. When none matches, the
 * follow-up given at construction runs instead, or nothing if it was null. The chosen panel is
 * written into the field, so a later execute that finds no match reruns the last panel chosen.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

class ValidateEntitlementCommand implements ControllerCommand {

    private ControllerCommand nextCommand;

    ValidateEntitlementCommand() {
    }

    ValidateEntitlementCommand(final ControllerCommand command) {
        nextCommand = command;
    }

    public void execute(ApplicationController controller) {

        final ActivationModel model = controller.getModel();

        final Account account = model.getAccount();
        // An account must be present; a null account makes this line throw NullPointerException.
        final MWAEntitlement requestedEntitlement = model.getEntitlementByActivationKey(account.getActivationKey());

        // A matching entitlement was found, so pick the next panel of the activation workflow
        if (requestedEntitlement != null) {
            final ControllerCommandFactory factory = controller.getCommandFactory();

            // Admin rights are checked against the account's selected entitlement, not the
            // requested one; its id is read only in the type "186" branch, so a null selected
            // entitlement throws only there.
            final MWAEntitlement account_entitlement = account.getSelectedEntitlement();
            final String ent_type = requestedEntitlement.getActivationTypeId();
            // Checks run in order and the first that holds wins: anonymous DC, then a mutable
            // entitlement, then type "186", then the default. For example, a mutable entitlement
            // of type "186" goes to the activation type panel and never reaches the admin check.
            if (model.isDcAnonymous()) {
                // Just do DC to avoid username/password collection panels
                nextCommand = factory.createShowConfirmationPanelCommand();
            }

            else if (requestedEntitlement.isMutable()) {
                // ent is mutable
                nextCommand = factory.createShowActivationTypePanelCommand();
            }

            else if (ent_type.equalsIgnoreCase("186")) {
                // Only check admin SNU
                if( account.isAdmin(account_entitlement.getId())) {
                    // Admin
                    nextCommand = factory.createShowActivateOtherPanelCommand();
                }
                else {
                    // Not an admin
                    nextCommand = factory.createShowUserNamePanelCommand();
                }
            }

            else {
                // Anything else goes straight to confirmation
                nextCommand = factory.createShowConfirmationPanelCommand();
            }

        }

        // This is null only when no entitlement matched and no follow-up was given at
        // construction.
        if (nextCommand != null) {
            nextCommand.execute(controller);
        }
    }
}
