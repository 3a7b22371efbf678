package com.mathworks.activationclient.model.message;

/**
 * Whether a licence file has been named.
 */
public class ValidDataForActivateLicenseFile extends BooleanMessage {

    public ValidDataForActivateLicenseFile(boolean value) {
        super(value);
    }
}
