// Stand-in for the maker's data model: a text document kept in a text file (UTF-8).
package com.mathworks.widgets.datamodel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextFileBackingStore extends AbstractFileBackingStore<Document> {
    public static TextFileBackingStore createWithNoBackingFile() {
        return new TextFileBackingStore();
    }

    protected void doLoad(Document document) throws IOException {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, new String(Files.readAllBytes(getFile().toPath()), StandardCharsets.UTF_8), null);
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
        sync();
    }

    protected boolean writeToFile(Document document, File file, boolean newFile, DialogInfoUserInteractionModel model) throws IOException {
        try {
            Files.write(file.toPath(), document.getText(0, document.getLength()).getBytes(StandardCharsets.UTF_8));
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
        return true;
    }
}
