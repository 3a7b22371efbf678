/*
 * Panel step for the welcome page; show asks the view to display that panel.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.controller.ShowPanelCommand;

class ShowWelcomePanel extends ShowPanelCommand {

    public void show(ApplicationView view) {
        view.showWelcomePanel();
    }
}
