/*
 * Supplies file browser decorations for live script files: a localized type name and the live
 * script icon.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ResourceBundle;

public final class MlxFileInfoProvider implements FileInfoProvider {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    @Override
    public boolean isApplicable(FileSystemEntry file) {
        // Folders are rejected before the location is checked, so only files whose location string
        // MlxFileUtils recognizes get these decorations.
        return !file.isFolder() && MlxFileUtils.isMlxFile(file.getLocation().toString());
    }

    @Override
    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
        // Looks up "FileInfoProvider.LiveScript" in the RES_LiveEditor bundle; a missing key
        // throws MissingResourceException.
        decorators.set(CoreFileDecoration.TYPE_NAME, BUNDLE.getString("FileInfoProvider.LiveScript"));
        decorators.set(CoreFileDecoration.ICON, FileTypeIcon.LIVE_SCRIPT.getIcon());
    }    

}
