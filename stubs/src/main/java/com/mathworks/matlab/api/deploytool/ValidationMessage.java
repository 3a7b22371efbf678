// Stand-in for the maker's deployment-tool API: one finding of a project validation, with the
// key of the parameter it is about, if any.
package com.mathworks.matlab.api.deploytool;

public class ValidationMessage {
    private final Severity fSeverity;
    private final String fMessage;
    private final String fParamKey;

    public ValidationMessage(Severity severity, String message) {
        this(severity, message, null);
    }

    public ValidationMessage(Severity severity, String message, String paramKey) {
        fSeverity = severity;
        fMessage = message;
        fParamKey = paramKey;
    }

    public Severity getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fMessage;
    }

    public String getParamKey() {
        return fParamKey;
    }

    @Override
    public String toString() {
        return fSeverity + ": " + fMessage;
    }
}
