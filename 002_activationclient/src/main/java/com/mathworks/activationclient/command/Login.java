package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Logs in; then runs the given command, or fetches the account's entitlements. A refused login
 * stays on the login page.
 */
class Login implements ControllerCommand {

    private final String username;
    private final String password;
    private final ControllerCommand command;

    Login(String username, String password, ControllerCommand command) {
        this.username = username;
        this.password = password;
        this.command = command;
    }

    Login(String username, String password) {
        this(username, password, null);
    }

    public void execute(ApplicationController controller) {
        if (controller.getModel().login(username, password)) {
            ControllerCommand next = command;
            if (next == null) {
                next = controller.getCommandFactory().createGetEntitlementsCommand();
            }
            next.execute(controller);
        }
    }
}
