package com.mathworks.activationclient.model.message;

/**
 * Whether the activation key for the selected entitlement has the right form.
 */
public class ValidActivationKeyForA2akOffEntitlement extends BooleanMessage {

    public ValidActivationKeyForA2akOffEntitlement(boolean value) {
        super(value);
    }
}
