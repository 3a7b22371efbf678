package com.mathworks.api.explorer;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Implementor of this class defines a template that can be used to generate
 * a new file of a specific type, e.g. C source code, MATLAB package, Simulink
 * model, etc.
 */
public interface NewFileTemplate {

    /**
     * Template name. This will be shown to the user.  E.g C Source Code
     * @return the template name
     */
    String getName();

    /**
     * Returns the default untitled file name that should be offered for a new file.
     * @param directory the directory in which the new file will be created
     * @return the default file name
     */
    String getDefaultFileName(File directory);

    /**
     * Write the default content for the given template to a file.
     * @param aTmplFile the file into which the default file content should be written
     * @param aFileName the name of the new file being created (not necessarily including an extension)
     * @throws IOException if the file cannot be written
     */
    void writeDefaultContent(File aTmplFile, String aFileName) throws IOException;

    /**
     * Write the default content for the given template to an output writer.
     * @param anOutput the output writer into which the default file content should be written
     * @param aFileName the name of the new file being created (not necessarily including an extension)
     */
    void writeDefaultContent(Writer anOutput, String aFileName);
}
