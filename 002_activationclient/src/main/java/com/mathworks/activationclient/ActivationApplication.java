package com.mathworks.activationclient;

import com.mathworks.activationclient.command.ControllerCommandFactoryImpl;
import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationControllerImpl;
import com.mathworks.instwiz.EscapeHandler;

/**
 * This is the main application class for the Activation Client. It
 * creates the Controller and passes command line arguments to it.
 */
public class ActivationApplication {

    /**
     * Only main is used; the class is never instantiated.
     */
    private ActivationApplication() { }

    public static void main(String[] args) {
        // escape key to close all windows
        EscapeHandler.makeEscapeCloseAllWindows();

        ControllerCommandFactoryImpl factory = new ControllerCommandFactoryImpl();
        ApplicationController controller = new ApplicationControllerImpl(factory);
        // Arguments reach the controller before start(), so start() can already act on them.
        controller.handleCommandLineArgs(args);
        controller.start();
    }
}
