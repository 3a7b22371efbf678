package com.mathworks.activationclient.model.message;

/**
 * Whether the user activates over the internet.
 */
public class ActivatingOnline extends BooleanMessage {

    public ActivatingOnline(boolean value) {
        super(value);
    }
}
