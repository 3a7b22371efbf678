package com.mathworks.mde.find;

import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.find_files_api.OpenActionProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class DefaultOpenActionProvider implements OpenActionProvider {
    /**
     * Default implementation "opens" an arbitrary file to a specific line.
     *
     * @param occurrenceLine the line at which the occurrence was found
     * @param highlightLine  the line on which the occurrence may be highlighted
     * @param foundFile      the file in which the occurrence was found
     */
    @Override
    public void openToLine(@NotNull int occurrenceLine,
                           @NotNull HighLightLine highlightLine,
                           @NotNull Path foundFile) {
        // A null editor is skipped by the check below and raises no error.
        final Editor editor = MLEditorServices.getEditorApplication().openEditor(foundFile.toFile());
        openFileIfNotNull(occurrenceLine, highlightLine, editor);
    }

    private void openFileIfNotNull(int occurrenceLine, HighLightLine highlightLine, Editor editor) {
        if (editor != null) {
            // The editor is raised first, then moved to the line. highlightInEditor() decides
            // whether that line is highlighted.
            editor.bringToFront();
            editor.goToLine(occurrenceLine, highlightLine.highlightInEditor());
        }
    }
}
