/*
 * Opens a file in the live editor when its path passes the mlx check in appliesTo, then optionally
 * moves the caret to a requested line.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.find_files_api.FileTypeSpecificOpenToLineActionProvider;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.nio.file.Path;

public class MlxFileOpenToLineProvider implements FileTypeSpecificOpenToLineActionProvider {

    public MlxFileOpenToLineProvider() {
    }

    @Override
    public boolean appliesTo(Path path) {
        return MlxFileUtils.isMlxFile(path.toString());
    }

    @Override
    public void openToLine(int i_LineNumber, HighLightLine i_HighlightLine, Path path) {
        File toOpen = path.toFile();
        final LiveEditorClient client = LiveEditorApplication.getInstance().openLiveEditorClient(toOpen);
        // The file is opened in every case; the caret moves only for HIGHLIGHT_LINE_IN_EDITOR, to
        // column 1 of the given line.
        if (i_HighlightLine == HighLightLine.HIGHLIGHT_LINE_IN_EDITOR) {
            client.getRichTextComponent().goToLine(i_LineNumber, 1);
        }
    }
}
