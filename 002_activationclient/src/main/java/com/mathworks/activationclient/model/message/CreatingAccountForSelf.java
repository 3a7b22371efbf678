package com.mathworks.activationclient.model.message;

/**
 * Whether the user creates an account instead of logging in.
 */
public class CreatingAccountForSelf extends BooleanMessage {

    public CreatingAccountForSelf(boolean value) {
        super(value);
    }
}
