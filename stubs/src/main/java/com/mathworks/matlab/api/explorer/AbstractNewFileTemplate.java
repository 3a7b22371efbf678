// Stand-in for the maker's file-browser API of the later desktop: a kind of new file that a file browser's New
// list offers, with the content it writes into a new file, as text or, for a file in another format, through the
// file system's transaction.
package com.mathworks.matlab.api.explorer;

import java.io.IOException;
import java.io.Writer;

import javax.swing.Icon;

public abstract class AbstractNewFileTemplate {
    public Icon getIcon() {
        return null;
    }

    public abstract String getName();

    public abstract void writeDefaultContent(Writer writer, FileLocation location) throws IOException;

    public abstract void writeDefaultContent(FileSystemTransaction transaction, FileLocation location) throws IOException;

    public abstract String getDefaultFileName(FileSystem fileSystem, FileLocation location);
}
