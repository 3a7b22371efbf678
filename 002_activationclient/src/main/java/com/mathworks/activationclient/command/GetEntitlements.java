/*
 * Login runs this when it was given no other command. Only a SUCCESS state from the fetch goes on
 * to the selection panel; any other state ends the chain here.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.instutil.services.ServiceThreadState;

/**
 * Fetches the account's entitlements and shows them for selection.
 */
class GetEntitlements implements ControllerCommand {

    public void execute(ApplicationController controller) {
        if (controller.getModel().fetchEntitlements() == ServiceThreadState.SUCCESS) {
            controller.getCommandFactory().createShowEntitlementSelectionPanelCommand().execute(controller);
        }
    }
}
