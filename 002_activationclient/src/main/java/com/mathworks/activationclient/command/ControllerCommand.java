package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * One step of the wizard, such as showing a panel or calling a service.
 */
public interface ControllerCommand {

    void execute(ApplicationController controller);
}
