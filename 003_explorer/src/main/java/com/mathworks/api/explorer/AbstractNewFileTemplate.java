package com.mathworks.api.explorer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Partial implementation of {@link NewFileTemplate}. Subclasses only need to write the content to a
 * {@link java.io.Writer} and don't have to worry about closing the Writer stream.
 *
 * Subclasses of this class should override:
 * <ul>
 *     <li>{@link #getName()}</li>
 *     <li>{@link #getDefaultFileName(java.io.File)}</li>
 *     <li>{@link #writeDefaultContent(java.io.Writer,String)}</li>
 * </ul>
 */
public abstract class AbstractNewFileTemplate implements NewFileTemplate {
    /**
     * Write the default content for the given template to the given file. The FileWriter is closed after writing.
     * @param aTemplateFile the file into which the default content is written
     * @param aFileName the name of the new file being created (not necessarily including an extension)
     * @throws IOException if the file cannot be opened or written
     */
    public void writeDefaultContent(File aTemplateFile, String aFileName) throws IOException {
        // The writer starts as null so the finally block can tell whether the FileWriter was
        // created. If its constructor threw, there is nothing to close and that exception
        // propagates unchanged.
        FileWriter outputWriter = null;
        try {
            outputWriter = new FileWriter(aTemplateFile);
            // Have file writer, call inherited method for doing actual work.
            writeDefaultContent(outputWriter, aFileName);
        } finally {
            // Close file writer if it has been opened.
            if(outputWriter != null) {
                // Closing also flushes the buffered output. If the subclass threw, an exception
                // thrown here replaces the subclass's exception.
                outputWriter.close();
            }
        }
    }
}
