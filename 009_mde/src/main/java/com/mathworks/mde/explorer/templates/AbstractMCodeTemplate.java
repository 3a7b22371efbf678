/*
 * Lets subclasses write the raw text of a new M file, then indents that text before it reaches the
 * output. writeDefaultContent(Writer) buffers what writeDefaultContentWithoutIndentation writes
 * and passes the whole text through MUtilities.indentText. It prints the indented result, or the
 * unindented text if indentation throws.
 */
package com.mathworks.mde.explorer.templates;

import com.mathworks.api.explorer.AbstractNewFileTemplate;
import com.mathworks.widgets.text.mcode.MUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.BadLocationException;

public abstract class AbstractMCodeTemplate extends AbstractNewFileTemplate {
    /** A new M file is first named Untitled.m, then renamed by the user. */
    public String getDefaultFileName(File directory) {
        return "Untitled.m";
    }

    /**
     * Both overloads are final, so every subclass's content takes the same buffering and
     * indentation path.
     */
    @Override
    final public void writeDefaultContent(File newFile, String fileName) throws IOException {
        super.writeDefaultContent(newFile, fileName);
    }

    @Override
    final public void writeDefaultContent(Writer w, String fileName) {
        // The subclass output is buffered because indentText works on the complete text, not on a
        // stream.
        StringWriter buffer = new StringWriter();
        PrintWriter tempWriter = new PrintWriter(buffer);
        writeDefaultContentWithoutIndentation(tempWriter, fileName);
        tempWriter.close();
        PrintWriter pw = new PrintWriter(w);
        try {
            pw.print(MUtilities.indentText(buffer.toString()));
        } catch (IOException | BadLocationException e) {
            // If indentation fails, the content is still written exactly as the subclass produced
            // it.
            pw.print(buffer.toString());
        }
    }

    protected abstract void writeDefaultContentWithoutIndentation(PrintWriter writer, String fileName);
}
