/*
 * Hands off to the controller's exit; the next-steps page sets it as its Next action.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Ends the client.
 */
class FinishCommand implements ControllerCommand {

    public void execute(ApplicationController controller) {
        controller.exit();
    }
}
