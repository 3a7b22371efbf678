package com.mathworks.mde.deploytool.model;

import java.io.File;

public final class InvalidProjectException extends Exception {
    private final File fFile;
    
    public InvalidProjectException(final Exception ex, final File file) {
        // The message is built from the absolute path, so file must not be null here.
        super("Invalid project: " + file.getAbsolutePath(), ex);
        fFile = file;
    }
    
    public InvalidProjectException(final String msg, final File file) {
        super(msg);
        fFile = file;
    }
    
    public File getProjectFile() {
        return fFile;
    }
}
