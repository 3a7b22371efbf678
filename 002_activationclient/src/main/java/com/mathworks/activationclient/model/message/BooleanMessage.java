package com.mathworks.activationclient.model.message;

/**
 * A message that carries a yes or no, such as whether entered data is valid.
 */
public abstract class BooleanMessage extends ActivationMessage {

    private final boolean fValue;

    protected BooleanMessage(boolean value) {
        fValue = value;
    }

    public boolean getValue() {
        return fValue;
    }
}
