/*
 * Lets file-search results open MLX files in the Live Editor, matching paths by their string form,
 * and moves to the requested line only when asked to highlight it in the editor.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.find_files_api.FileTypeSpecificOpenToLineActionProvider;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.nio.file.Path;

public class MlxFileOpenToLineProvider implements FileTypeSpecificOpenToLineActionProvider {

    public boolean appliesTo(Path path) {
        return MlxFileUtils.isMlxFile(path.toString());
    }

    public void openToLine(final int line, final HighLightLine highlightAction, final Path path) {
        final File file = path.toFile();
        LiveEditorClient oc = LiveEditorApplication.getInstance().openLiveEditorClient(file);
        if (highlightAction == HighLightLine.HIGHLIGHT_LINE_IN_EDITOR) {
            // Column 1 puts the caret at the start of the requested code line.
            oc.getRichTextComponent().goToCodeLineColumn(line,1);
        }
    }
}
