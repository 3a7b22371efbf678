// Stand-in for the maker's HTML components: a lightweight browser could not be made.
package com.mathworks.html;

public class BrowserCreationException extends Exception {
    public enum Reason {
        INSTANTIATION_ERROR, UNSUPPORTED_PLATFORM
    }

    private final Reason fReason;

    public BrowserCreationException(Reason reason, Throwable cause) {
        super(reason.name(), cause);
        fReason = reason;
    }

    public Reason getReason() {
        return fReason;
    }
}
