/*
 * Checked exception for a project that cannot be used, carrying the project file when one is
 * known.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.ValidationMessage;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public final class InvalidProjectException extends Exception {
    private final File fFile;
    
    public InvalidProjectException(final Exception ex, final File file) {
        // The cause is kept and the message names the file by absolute path, so file must not be
        // null here.
        super("Invalid project: " + file.getAbsolutePath(), ex);
        fFile = file;
    }
    
    public InvalidProjectException(final String msg, final File file) {
        super(msg);
        fFile = file;
    }
    
    /**
     * A project that failed validation: the message holds the validation messages, one a line.
     */
    public InvalidProjectException(final List<ValidationMessage> messages) {
        super(messages.stream().map(ValidationMessage::getText).collect(Collectors.joining("\n")));
        // This form has no file, so getProjectFile returns null for it.
        fFile = null;
    }

    public File getProjectFile() {
        return fFile;
    }
}
