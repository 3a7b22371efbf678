// Stand-in for the engine interface of the later desktop: a function call to send to the engine.
package com.mathworks.mvm.exec;

public class MatlabFevalRequest<T> {
    final String fFunction;
    final int fOutputs;
    final Object[] fArguments;
    boolean fDisableBreakpoints;

    public MatlabFevalRequest(String function, int outputs, Object[] arguments) {
        fFunction = function;
        fOutputs = outputs;
        fArguments = arguments.clone();
    }

    /** The call, with the writers that get its printed output and its errors (the engine stand-in prints nothing). */
    public MatlabFevalRequest(String function, int outputs, java.io.Writer output, java.io.Writer error, Object... arguments) {
        this(function, outputs, arguments);
    }

    /** Whether breakpoints stop the call. */
    public void setDisableBreakpoints(boolean disable) {
        fDisableBreakpoints = disable;
    }
}
