/*
 * Wraps a block of MATLAB code as a Command. It passes the code to a shared JMI Matlab instance's
 * eval with a listener. That listener turns the event into CommandStatus calls. On success, any
 * string result becomes an output line and the status is finished. Otherwise, the result becomes
 * an error line and the status fails.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;

/**
 * {@link Command} that evaluates MATLAB code.
 */
final class MatlabCommand implements Command {

    /**
     * A single static instance is used by every MatlabCommand.
     */
    private static final Matlab sMatlab = new Matlab();
    private final String fCode;

    MatlabCommand(final String code) {
        // Line breaks become spaces and then whitespace runs collapse to one space. For example,
        // "a = 1;\r\n  b = 2;" ends up as "a = 1; b = 2;".
        String temp = code.replaceAll("\\n", " ");
        temp = temp.replaceAll("\\r", " ");
        fCode = temp.replaceAll("\\s+", " ");
    }

    /**
     * Cancelling has no effect on a running evaluation, so a process cancel only sets its flag for
     * this command type.
     */
    @Override
    public void cancel() {
        // no way to cancel
    }

    @Override
    public void execute(final CommandStatus commandStatus) {

        sMatlab.eval(fCode, new MatlabListener() {
            @Override
            public void matlabEvent(final MatlabEvent event) {
                // an execution status of 0 means success
                if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                    final Object result = event.getResult();
                    // Results that are not strings, including null, print nothing, but the status
                    // is still reported finished.
                    if (result instanceof String) {
                        commandStatus.printOutputLine((String)result);
                    }

                    commandStatus.finished();
                } else {
                    final Object result = event.getResult();
                    // Only the first element of an array result is printed as the error line.
                    if (result instanceof Object[]) {
                        commandStatus.printErrorLine(((Object[])result)[0].toString());
                    } else {
                        commandStatus.printErrorLine(result.toString());
                    }
                    commandStatus.failed(new CommandExecutionException(MatlabCommand.this));
                }
            }
        });
    }

    @Override
    public String toString() {
        // Returns the normalized code, so monitors see the single-line form at commandStarted.
        return fCode;
    }
}
