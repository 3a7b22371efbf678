// Stand-in for the maker's editor programming interface: Editor, one file open in the editor.
package com.mathworks.matlab.api.editor;

public interface Editor {
    /** Moves to the line (counting from 1), selecting it where asked. */
    void goToLine(int line, boolean select);

    void bringToFront();

    /** The full path of the editor's file. */
    String getLongName();

    /** Saves the editor's file if it holds unsaved changes. */
    void negotiateSave();
}
