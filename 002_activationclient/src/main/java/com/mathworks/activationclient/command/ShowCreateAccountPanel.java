/*
 * Panel step for the create-account page; show asks the view to display that panel.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.controller.ShowPanelCommand;

class ShowCreateAccountPanel extends ShowPanelCommand {

    public void show(ApplicationView view) {
        view.showCreateAccountPanel();
    }
}
