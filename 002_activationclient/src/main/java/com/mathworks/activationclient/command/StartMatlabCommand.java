/*
 * Launches MATLAB from the model's root directory, records the resulting process on the
 * controller, then runs a finish command from the factory.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.ProcessUtil;

class StartMatlabCommand implements ControllerCommand {
    public void execute(ApplicationController controller) {
        ProcessUtil util = new ProcessUtil();
        // The application view must be an InstWizard, or this cast throws ClassCastException.
        util.startMatlab(controller.getModel().getRootDir(), (InstWizard) controller.getApplicationView());
        controller.setMatlabProcess(util.getProcess());
        ControllerCommandFactory factory = controller.getCommandFactory();
        final ControllerCommand nextCommand = factory.createFinishCommand();
        nextCommand.execute(controller);
    }
}
