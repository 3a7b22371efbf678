package com.mathworks.activationclient.model.message;

/**
 * Whether the activation key for a new entitlement has the right form.
 */
public class ValidActivationKey extends BooleanMessage {

    public ValidActivationKey(boolean value) {
        super(value);
    }
}
