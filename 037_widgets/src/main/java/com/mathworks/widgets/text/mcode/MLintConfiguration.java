package com.mathworks.widgets.text.mcode;

import java.io.File;

/**
 * A set of code analyzer settings, kept in a file.
 */
public final class MLintConfiguration {
    private final File fFile;

    public MLintConfiguration(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }
}
