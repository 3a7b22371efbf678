/*
 * Saves the editor's file if needed, then opens a PathChange dialog for it. The dialog's
 * completion callback asks MATLAB to run deprpt on that file. Nothing happens if the user declines
 * the save.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

public class DependencyReportUtils {

    private DependencyReportUtils() {}

    public static void showDependencyReport(@NotNull final Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        // The cast below assumes the editor is file-backed after a successful save.
        if (editor.negotiateSave()) {
            final File backingFile = ((FileStorageLocation) editor.getStorageLocation()).getFile();
            final CompletionObserver observer = new CompletionObserver() {
                @Override
                public void completed(int i, Object o) {
                    // quoteSingleQuotes escapes single quotes in the path so it stays one MATLAB
                    // string literal. Evaluation errors go to an error listener tied to the editor
                    // component.
                    EditorUtils.getMatlab().eval(
                            "deprpt ('" + StringUtils.quoteSingleQuotes(backingFile.getPath()) + "', 'file')",
                            EditorUtils.createErrorListener(editor.getComponent()));
                }
            };
            // Constructing the PathChange is the last step here; the report runs only from the
            // observer once the dialog completes.
            new PathChange(EditorUiUtils.getParentFrame(editor.getComponent()),
                           EditorUtils.EDITOR_TITLE, 2, backingFile.getPath(), backingFile, observer, "ml_env_ed");
        }
    }
}
