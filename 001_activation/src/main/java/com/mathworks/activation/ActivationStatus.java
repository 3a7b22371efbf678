package com.mathworks.activation;

/**
 * The state of a student's account and proof of student status, as the activation service names
 * it in an e-mail address status. A status the wizard does not know, or none, is UNKNOWN.
 */
enum ActivationStatus {
    NO_ACCOUNT,
    PROOF_NOT_RECEIVED,
    PROOF_PENDING,
    PROOF_AUTHENTICATED,
    PROOF_DENIED,
    PROOF_NOT_AUTHENTICATED,
    UNKNOWN;

    static ActivationStatus getActivationStatus(String emailAddressStatus) {
        for (ActivationStatus status : values()) {
            if (status.name().equalsIgnoreCase(emailAddressStatus)) {
                return status;
            }
        }
        return UNKNOWN;
    }

    /** An account is registered for the address. */
    boolean accountExists() {
        return this != NO_ACCOUNT && this != UNKNOWN;
    }

    boolean proofNotReceived() {
        return this == PROOF_NOT_RECEIVED;
    }

    boolean proofPending() {
        return this == PROOF_PENDING;
    }

    boolean proofAuthenticated() {
        return this == PROOF_AUTHENTICATED;
    }

    boolean proofDenied() {
        return this == PROOF_DENIED;
    }

    boolean proofCannotBeAuthenticated() {
        return this == PROOF_NOT_AUTHENTICATED;
    }
}
