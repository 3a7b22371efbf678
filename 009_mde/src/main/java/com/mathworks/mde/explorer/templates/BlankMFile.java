/*
 * Template for an empty M file: its display name comes from the Explorer resource bundle, its
 * default name is always Untitled.m, and it writes no content.
 */
package com.mathworks.mde.explorer.templates;

import com.mathworks.api.explorer.AbstractNewFileTemplate;

import java.io.File;
import java.io.Writer;
import java.util.ResourceBundle;

public class BlankMFile extends AbstractNewFileTemplate {
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public String getName() {
        return sRes.getString("template.mfile.blank"); //$NON-NLS-1$
    }

    public String getDefaultFileName(File dir) {
        return "Untitled.m"; //$NON-NLS-1$
    }

    /**
     * The writer is left untouched and the file name is ignored.
     */
    public void writeDefaultContent(Writer writer, String unused) {
        // Do nothing.
    }
}
