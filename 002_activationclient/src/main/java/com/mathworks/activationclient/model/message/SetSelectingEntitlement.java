package com.mathworks.activationclient.model.message;

/**
 * Whether the user picks an existing entitlement instead of typing an activation key.
 */
public class SetSelectingEntitlement extends BooleanMessage {

    public SetSelectingEntitlement(boolean value) {
        super(value);
    }
}
