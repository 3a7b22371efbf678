// Stand-in for the engine interface of the later desktop: a function call to send to the engine.
package com.mathworks.mvm.exec;

public class MatlabFevalRequest<T> {
    final String fFunction;
    final int fOutputs;
    final Object[] fArguments;

    public MatlabFevalRequest(String function, int outputs, Object[] arguments) {
        fFunction = function;
        fOutputs = outputs;
        fArguments = arguments.clone();
    }
}
