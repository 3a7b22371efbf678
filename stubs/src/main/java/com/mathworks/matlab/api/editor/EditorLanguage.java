// Stand-in for the maker's editor programming interface: EditorLanguage, a language the editor knows.
package com.mathworks.matlab.api.editor;

public interface EditorLanguage {
    String getName();

    /** The content type of the language's files in the editor, as "text/m-MATLAB". */
    String getMimeType();

    /** The name the editor keeps the language under; by default its shown name. */
    default String getInternalName() {
        return getName();
    }

    /** The language's files described in words, as a file chooser shows them; by default its name. */
    default String getDescription() {
        return getName();
    }
}
