package com.mathworks.mde.editor;

/**
 * Interface for listening to events raised from an <code>EditorView</code>.
 */
public interface EditorViewListener {
    /**
     * Indicates the underlying language of the file has changed.
     */
    void languageChanged();
}
