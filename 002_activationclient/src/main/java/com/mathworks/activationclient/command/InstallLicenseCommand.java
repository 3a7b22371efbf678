package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Installs the licence that was activated, then shows the final page.
 */
class InstallLicenseCommand implements ControllerCommand {

    public void execute(ApplicationController controller) {
        if (controller.getModel().installLicense()) {
            controller.getCommandFactory().createShowFinalPanelCommand().execute(controller);
        }
    }
}
