/*
 * Template for a blank live script, named from a resource bundle and defaulting to Untitled.mlx.
 * Its content comes from creating an empty rich mlx file at the chosen location rather than from
 * text written to a Writer.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

/**
 * New live file template for scripts
 */
public class NewLiveScriptTemplate extends AbstractNewFileTemplate {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final String DEFAULT_FILE_NAME = "Untitled.mlx";

    @Override
    public String getName() {
        return BUNDLE.getString("Template.LiveScript.Blank");
    }

    @Override
    public String getDefaultFileName(FileSystem fileSystem, FileLocation fileLocation) {
        return DEFAULT_FILE_NAME;
    }

    @Override
    public void writeDefaultContent(Writer writer, FileLocation fileLocation) {}

    @Override
    public void writeDefaultContent(FileSystemTransaction fileSystemTransaction, FileLocation fileLocation) throws IOException {
        try {
            File toOpen = fileLocation.toFile();
            // A location without the mlx type, such as one renamed to end in .m, gets nothing
            // written.
            if (MlxFileUtils.isMlxFile(toOpen.getPath())) {
                MlxFileUtils.createEmptyRichMlxFile(toOpen);
            }
        } catch (Exception i_Exception) {
            // Wraps every failure, runtime exceptions included, so callers see only the declared
            // IOException.
            throw new IOException(i_Exception);
        }
    }
}
