// Stand-in for the maker's deployment-tool API: one step of a build or package process.
package com.mathworks.matlab.api.deploytool;

public interface Command {
    /** Runs the step and reports its lines and its end to the status. */
    void execute(CommandStatus status);

    void cancel();
}
