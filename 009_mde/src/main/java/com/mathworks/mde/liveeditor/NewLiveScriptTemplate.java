package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Support for creation of a new blank Live Script file.
 */
public class NewLiveScriptTemplate extends AbstractNewFileTemplate {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private static final String DEFAULT_FILE_NAME = "Untitled.mlx"; //$NON-NLS-1$

    @Override
    public Icon getIcon() {
        return FileTypeIcon.LIVE_SCRIPT.getIcon();
    }

    @Override
    public String getName() {
        return BUNDLE.getString("Template.LiveScript.Blank"); //$NON-NLS-1$
    }

    @Override
    public void writeDefaultContent(final Writer writer, final FileLocation location) {
        // Nothing to do here - the content is written by the FileSystemTransaction overload.
    }

    @Override
    public void writeDefaultContent(final FileSystemTransaction transaction, final FileLocation location) throws IOException {
        // Live code files are written in a binary format, so the File location is needed
        // instead of a writer into which we write the text-based content.

        try {
            File liveScriptPath = location.toFile(); // convert to a File which we can use to actually write the contents
            // A location that is not an .mlx file gets no content and raises no error.
            if (MlxFileUtils.isMlxFile(liveScriptPath.getPath())) {
                MlxFileUtils.createEmptyLiveCodeFile(liveScriptPath);
            }
        } catch (Exception e) {
            // Any failure, including unchecked ones, reaches callers as an IOException.
            throw new IOException(e);
        }
    }

    @Override
    public String getDefaultFileName(final FileSystem fileSystem, final FileLocation location) {
        return DEFAULT_FILE_NAME;
    }
}
