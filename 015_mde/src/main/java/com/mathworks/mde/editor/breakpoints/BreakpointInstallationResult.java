/*
 * Holds the outcome of installing a breakpoint in a file: the file, a status and an error message.
 * The constructor requires all three to be non-null, and it requires SUCCESS to come with an empty
 * message and every other status with a non-empty one. After markAsInvalid, wasSuccessful,
 * errorOccurred and showErrorDialog throw IllegalStateException, while isValid still answers.
 */
package com.mathworks.mde.editor.breakpoints;

import java.io.File;

import org.apache.commons.lang.Validate;

public class BreakpointInstallationResult {

    private final File fFile;
    private final String fErrorMessage;
    private final DbStopStatus fStatus;
    /**
     * Starts true and can only be cleared, never restored.
     */
    private boolean fIsValid = true;

    public BreakpointInstallationResult(final File file, final String errorMessage, final DbStopStatus status) {
        Validate.notNull(file, "The given File cannot be null.");
        Validate.notNull(errorMessage, "The given error message cannot be null.");
        Validate.notNull(status, "The given Status cannot be null.");

        validateErrorMessageRelativeToStatus(errorMessage, status);

        fFile = file;
        fErrorMessage = errorMessage;
        fStatus = status;
    }

    public static BreakpointInstallationResult createSuccessfulResult(final File file) {
        // The empty message is what the SUCCESS rule in the constructor demands.
        return new BreakpointInstallationResult(file, "", DbStopStatus.SUCCESS);
    }

    public boolean wasSuccessful() {
        validateIsValid();
        return fStatus == DbStopStatus.SUCCESS;
    }

    public boolean errorOccurred() {
        validateIsValid();
        // wasSuccessful repeats the validity check, so an invalid result still throws.
        return !wasSuccessful();
    }

    public void showErrorDialog() {
        validateIsValid();
        // The dialog shown is chosen by the status itself, given this file and message.
        fStatus.showErrorDialog(fFile, fErrorMessage);
    }

    public boolean isValid() {
        return fIsValid;
    }

    public void markAsInvalid() {
        fIsValid = false;
    }

    private static void validateErrorMessageRelativeToStatus(final String errorMessage, final DbStopStatus status) {
        // E.g. a non-SUCCESS status with "" fails the first branch, and SUCCESS with "oops" fails
        // the second.
        if (errorMessage.length() == 0 && status != DbStopStatus.SUCCESS) {
            throw new IllegalArgumentException("A status other than DbStopStatus.SUCCESS should have an error message.");
        } else if (status == DbStopStatus.SUCCESS && errorMessage.length() > 0) {
            throw new IllegalArgumentException("A DbStopStatus.SUCCESS message should have an empty error message.");
        }
    }

    private void validateIsValid() {
        if (!isValid()) {
            throw new IllegalStateException("This BreakpointInstallationResult is invalid.");
        }
    }

}
