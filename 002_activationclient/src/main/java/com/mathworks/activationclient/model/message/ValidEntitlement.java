package com.mathworks.activationclient.model.message;

/**
 * Whether an entitlement is selected.
 */
public class ValidEntitlement extends BooleanMessage {

    public ValidEntitlement(boolean value) {
        super(value);
    }
}
