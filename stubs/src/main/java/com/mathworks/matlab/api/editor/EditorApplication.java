// Stand-in for the maker's editor programming interface: EditorApplication, the editor that opens files.
package com.mathworks.matlab.api.editor;

import java.io.File;

public interface EditorApplication {
    /** Opens the file (a new untitled document where it does not exist). */
    Editor openEditor(File file);

    Editor openEditorForExistingFile(File file);

    /** Opens a new untitled document holding the text. */
    Editor newEditor(String text);

    /** Opens the file where the debugger stopped, at the line (counting from 1). */
    Editor openEditorForDebug(File file, int line);

    /** The editors of the open files. */
    java.util.List<Editor> getOpenEditors();

    /** The editor of the document kept there, or null when it is not open. */
    Editor getEditor(com.mathworks.matlab.api.datamodel.StorageLocation location);

    /** The editor of the file opened last, or null when none is open. */
    Editor getActiveEditor();

    void addEditorApplicationListener(EditorApplicationListener listener);

    void removeEditorApplicationListener(EditorApplicationListener listener);
}
