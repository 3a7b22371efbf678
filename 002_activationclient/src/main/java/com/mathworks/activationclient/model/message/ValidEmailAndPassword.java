package com.mathworks.activationclient.model.message;

/**
 * Whether the login e-mail address and password are valid.
 */
public class ValidEmailAndPassword extends BooleanMessage {

    public ValidEmailAndPassword(boolean value) {
        super(value);
    }
}
