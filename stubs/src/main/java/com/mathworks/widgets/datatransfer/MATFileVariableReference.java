// Stand-in for the maker's widgets data transfer: a variable held in a MAT-file.
package com.mathworks.widgets.datatransfer;

import java.io.File;

public class MATFileVariableReference {
    private final File fFile;
    private final String fVariable;

    public MATFileVariableReference(File file, String variable) {
        fFile = file;
        fVariable = variable;
    }

    public File getFile() {
        return fFile;
    }

    public String getVariable() {
        return fVariable;
    }
}
