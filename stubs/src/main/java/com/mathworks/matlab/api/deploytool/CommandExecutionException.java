// Stand-in for the maker's deployment-tool API: a command that failed, with its cause if any.
package com.mathworks.matlab.api.deploytool;

public class CommandExecutionException extends Exception {
    private final Command fCommand;

    public CommandExecutionException(Command command) {
        super("Command failed: " + command);
        fCommand = command;
    }

    public CommandExecutionException(Command command, Throwable cause) {
        super("Command failed: " + command, cause);
        fCommand = command;
    }

    public Command getCommand() {
        return fCommand;
    }
}
