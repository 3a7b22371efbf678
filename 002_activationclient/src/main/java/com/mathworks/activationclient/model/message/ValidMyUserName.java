package com.mathworks.activationclient.model.message;

/**
 * Whether the user's own login name is filled in.
 */
public class ValidMyUserName extends BooleanMessage {

    public ValidMyUserName(boolean value) {
        super(value);
    }
}
