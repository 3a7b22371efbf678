// Stand-in for the maker's file-browser library: the documents that the file views show for files,
// equal for the same file, with the look and feel's icons.
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class DocumentUtils {
    private DocumentUtils() {
    }

    public static Document fileToDocumentWithIcon(final File file) {
        final Icon icon = FileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(), new FileLocation(file),
                                                                   ExplorerExtensionRegistry.getInstance());
        return new Document() {
            public File getFile() {
                return file;
            }

            public Icon getIcon() {
                return icon;
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof Document && ((Document) other).getFile().equals(file);
            }

            @Override
            public int hashCode() {
                return file.hashCode();
            }
        };
    }

    /** The files' absolute paths, as the current-folder browser's own DocumentUtils gives them. */
    public static String[] filesToPathStrings(List<File> files) {
        return com.mathworks.mde.explorer.control.DocumentUtils.filesToPathStrings(files);
    }

    public static List<Document> filesToDocumentsSynchronously(List<File> files) {
        final List<Document> documents = new ArrayList<Document>();
        for (File file : files) {
            documents.add(fileToDocumentWithIcon(file));
        }
        return documents;
    }
}
