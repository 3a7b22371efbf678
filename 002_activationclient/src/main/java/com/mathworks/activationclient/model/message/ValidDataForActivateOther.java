package com.mathworks.activationclient.model.message;

/**
 * Whether the data for activating for another user is complete.
 */
public class ValidDataForActivateOther extends BooleanMessage {

    public ValidDataForActivateOther(boolean value) {
        super(value);
    }
}
