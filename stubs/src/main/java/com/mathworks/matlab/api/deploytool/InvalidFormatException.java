// Stand-in for the maker's deployment-tool API: a project file that cannot be read as a project.
package com.mathworks.matlab.api.deploytool;

import java.io.File;

public class InvalidFormatException extends Exception {
    private final File fFile;

    public InvalidFormatException(String message, File file) {
        super(message + " " + file);
        fFile = file;
    }

    public InvalidFormatException(Exception cause, File file) {
        super("Invalid project file: " + file, cause);
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }
}
