package com.mathworks.activationclient.model.message;

/**
 * Whether a designated computer is activated without an account.
 */
public class DcAnonymous extends BooleanMessage {

    public DcAnonymous(boolean value) {
        super(value);
    }
}
