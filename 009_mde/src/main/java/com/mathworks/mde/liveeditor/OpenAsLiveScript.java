package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.awt.Component;
import java.io.File;

import org.netbeans.editor.BaseDocument;

/**
 * "Open as Live Script" action for M-Files whose file type is a script.
 */
public class OpenAsLiveScript {
    /**
     * Shared instance. Every method is static, so the instance holds no state.
     */
    private static final OpenAsLiveScript sInstance = new OpenAsLiveScript();

    public static OpenAsLiveScript getInstance() {
        return sInstance;
    }
    /**
     * Check if open as live script is applicable on an editor tab.
     * @param editor  Editor
     * @return        true if the open as live script is applicable
     */
    public static boolean isApplicable(Editor editor) {
        // A buffer or dirty editor may differ from the saved file, so its current document is
        // checked instead of the file's type on disk.
        if (editor.isBuffer() || editor.isDirty()) {
            return (editor.isMCode() && LiveCodeUtils.isContentSupported((BaseDocument)editor.getDocument()));
        } else {
            // Saved editor.
            return isApplicable(FileSystemEntryFactory.createBasicFileSystemEntry(RealFileSystem.getInstance(),
                                                                         new FileLocation(editor.getLongName()),
                                                                         true,
                                                                         false,
                                                                         0,
                                                                         0,
                                                                         0,
                                                                         false));
        }

    }

    /**
     * Checks if open as live script is applicable on an M-File.
     * @param mFile  M-File under consideration
     * @return       true if the File to open as live script is an M-File of type SCRIPT.
     */
    public static boolean isApplicable(FileSystemEntry mFile) {
        // The checks short-circuit in order, so findMFileType runs only for a non-null, non-folder
        // entry whose name passes isMFile.
        return (mFile != null) &&
               !mFile.isFolder() &&
               MLFileUtils.isMFile(mFile.getLocation().toString()) &&
               MFileTypeFinder.findMFileType(mFile).equals(MFileType.SCRIPT);
    }

    /**
     * Opens the selected file as live code document.
     * @param fcdContainerFrame  parent component
     * @param file               file to opened as live script
     */
    public static void openAsLiveCode(Component fcdContainerFrame, File file) {
        // Same call as OpenAsLiveFunction.openAsLiveFunction. Only the applicability check tells
        // script from function.
        LiveEditorApplication.openAsLiveCode(fcdContainerFrame, file);
    }
}
