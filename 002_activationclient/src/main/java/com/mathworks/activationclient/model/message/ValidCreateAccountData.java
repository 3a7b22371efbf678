package com.mathworks.activationclient.model.message;

/**
 * Whether the new account's e-mail address, names and activation key are valid.
 */
public class ValidCreateAccountData extends BooleanMessage {

    public ValidCreateAccountData(boolean value) {
        super(value);
    }
}
