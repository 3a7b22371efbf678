package com.mathworks.activationclient.model.message;

/**
 * Whether the data for an anonymous activation is complete.
 */
public class ValidDataForActivateAnon extends BooleanMessage {

    public ValidDataForActivateAnon(boolean value) {
        super(value);
    }
}
