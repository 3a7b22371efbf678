// Stand-in for the maker's editor programming interface: told when an editor opens or closes a file.
package com.mathworks.matlab.api.editor;

public interface EditorApplicationListener {
    void editorOpened(Editor editor);

    void editorClosed(Editor editor);
}
