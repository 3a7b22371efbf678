/*
 * Immutable pair of an email address and a login token, both fixed at construction.
 */
package com.mathworks.mde.examples.login;

public final class UserLoginCredentials {

    private final String email_address;
    private final String token;

    public UserLoginCredentials(final String email_address, final String token) {
        this.email_address = email_address;
        this.token = token;
    }
}
