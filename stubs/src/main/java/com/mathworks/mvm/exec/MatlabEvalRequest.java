// Stand-in for the engine interface of the later desktop: a command to send to the engine, with the writers that
// get its output and its errors, and whether breakpoints stop it.
package com.mathworks.mvm.exec;

import java.io.Writer;

public class MatlabEvalRequest {
    final String fCommand;
    final Writer fOutput;
    boolean fDisableBreakpoints;
    boolean fSuppressDebugControlOutput;

    public MatlabEvalRequest(String command) {
        this(command, null, null);
    }

    public MatlabEvalRequest(String command, Writer output, Writer error) {
        fCommand = command;
        fOutput = output;
    }

    public void setDisableBreakpoints(boolean disable) {
        fDisableBreakpoints = disable;
    }

    /** Whether the engine leaves out the debugger's prompts from the output. */
    public void setSuppressDebugControlOutput(boolean suppress) {
        fSuppressDebugControlOutput = suppress;
    }
}
