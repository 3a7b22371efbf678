/*
 * Program entry point: it starts the activation wizard only when a graphics display is available,
 * and otherwise prints a localized error message and returns.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.EscapeHandler;

import java.awt.GraphicsEnvironment;
import java.util.ResourceBundle;

public final class StartActivator {

    /**
     * Main entry point for UI application.
     */
    public static void main(final String[] args) {

        EscapeHandler.makeEscapeCloseAllWindows();

        // Starts as true; a headless environment, or any Throwable while querying graphics, makes
        // it false and suppresses the UI.
        boolean serverFound = true;
        try {
            final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            serverFound = !(graphicsEnvironment.isHeadlessInstance());
        } catch (Throwable e) {
            serverFound = false;
        }

        if (!serverFound) {
            final ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.activation.resources.RES_Activator");
            final String message = resources.getString("error.display");
            System.out.print(message);
        } else
            StudentActivator.getInstance().run(args);
    }

}
