package com.mathworks.toolbox.optim;

/**
 * One choice of an option combo box that names a function: the label shown, the function name
 * stored in the option, and the parameter widgets shown when it is selected (null when none).
 */
public class FunctionHandle {
    String choiceLabel;
    String functionName;
    CooperativeWidget[] parameters;

    public FunctionHandle(String choiceLabel, String functionName) {
        this.choiceLabel = choiceLabel;
        this.functionName = functionName;
    }

    public FunctionHandle(String choiceLabel, String functionName, CooperativeWidget... parameters) {
        this(choiceLabel, functionName);
        this.parameters = parameters;
    }
}
