package com.mathworks.activation;

/**
 * The student's account for this run: the password typed on the login or create-account page and
 * the account state the service reported for the e-mail address. The password is never saved.
 */
final class AccessLogin {
    private static final AccessLogin instance = new AccessLogin();

    private String password = "";
    private ActivationStatus status = ActivationStatus.UNKNOWN;

    private AccessLogin() {
    }

    static AccessLogin getInstance() {
        return instance;
    }

    String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setStatus(String emailAddressStatus) {
        status = ActivationStatus.getActivationStatus(emailAddressStatus);
    }

    /** Whether an account is registered for the e-mail address, so the student logs in to it. */
    boolean exists() {
        return status.accountExists();
    }
}
