package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;

/**
 * A command that moves the wizard on to one panel; the controller keeps it to go back to.
 */
public abstract class ShowPanelCommand implements ControllerCommand {

    public void execute(ApplicationController controller) {
        controller.nextPanel(this);
    }

    public abstract void show(ApplicationView view);
}
