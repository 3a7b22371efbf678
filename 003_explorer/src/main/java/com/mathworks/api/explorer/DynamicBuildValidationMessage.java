package com.mathworks.api.explorer;

/**
 * Describes a message, usually output by a {@link DynamicBuildConfigurationValidator}
 * instance.
 */
public class DynamicBuildValidationMessage {
    /**
     * Only ERROR stops the build. A list holding only WARNING messages lets the build continue.
     */
    public static enum Severity {
        // A warning should notify the user that the build might succeed but there
        // might also be unexpected behavior.
        WARNING,
        // An error prevents the build from continuing.
        ERROR;
    }

    private final Severity fSeverity;
    private final String fParameterKey;
    private final String fMessage;

    /**
     * Creates a message tied to no parameter, so getParameterKey returns null for it.
     */
    public DynamicBuildValidationMessage(Severity aSev, String aMessage) {
        this(aSev, aMessage, null);
    }

    public DynamicBuildValidationMessage(Severity aSev, String aMessage, String aParamKey) {
        // These checks run only when assertions are enabled. Otherwise a null severity or message
        // is stored as given.
        assert aSev != null;
        assert aMessage != null;
        fSeverity = aSev;
        fMessage = aMessage;
        fParameterKey = aParamKey;
    }

    public Severity getSeverity() {
        return fSeverity;
    }

    public String getParameterKey() {
        return fParameterKey;
    }

    public String getMessage() {
        return fMessage;
    }
}
