/*
 * Immutable message carrying the title and text of an error; both are stored as given, and neither
 * is checked for null.
 */
package com.mathworks.activationclient.model.message;

/**
 * An error to show the user.
 */
public class ErrorMessage extends ActivationMessage {

    private final String fTitle;
    private final String fMessage;

    public ErrorMessage(String title, String message) {
        fTitle = title;
        fMessage = message;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getMessage() {
        return fMessage;
    }
}
