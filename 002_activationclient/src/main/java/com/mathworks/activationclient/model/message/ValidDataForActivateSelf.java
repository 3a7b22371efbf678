package com.mathworks.activationclient.model.message;

/**
 * Whether the data for activating for oneself is complete.
 */
public class ValidDataForActivateSelf extends BooleanMessage {

    public ValidDataForActivateSelf(boolean value) {
        super(value);
    }
}
