package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Support for creation of a new blank Live Function file.
 */
public class NewLiveFunctionTemplate extends AbstractNewFileTemplate {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private static final String DEFAULT_FILE_NAME = "Untitled.mlx"; //$NON-NLS-1$

    @Override
    public Icon getIcon() {
        return FileTypeIcon.LIVE_FUNCTION.getIcon();
    }

    @Override
    public String getName() {
        return BUNDLE.getString("Template.LiveFunction.Blank"); //$NON-NLS-1$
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
                // An empty live code file is created first, then overwritten with the function
                // template.
                MlxFileUtils.createEmptyLiveCodeFile(liveScriptPath);
                // The function is named after the file name before the dot. For example,
                // "Untitled.mlx" gives "function z = Untitled(x, y)". The text is indented as
                // MATLAB code before it is stored.
                String functionDefLine = "function z = " + location.getNameBeforeDot() + "(x, y)\nz = x + y;\n end";
                MlxFileUtils.write(liveScriptPath, OpcUtils.createLiveFunctionFileWithTemplate(EditorLanguageUtils.indentText(new MLanguage(), functionDefLine)));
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
