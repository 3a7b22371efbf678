/*
 * Panel step for the final page, which InstallLicenseCommand runs once the licence is installed.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.controller.ShowPanelCommand;

class ShowFinalPanel extends ShowPanelCommand {

    public void show(ApplicationView view) {
        view.showFinalPanel();
    }
}
