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
 * "Open as Live Function" action for M-Files whose file type is a function.
 */
public class OpenAsLiveFunction {

    /**
     * Shared instance. Every method is static, so the instance holds no state.
     */
    private static final OpenAsLiveFunction sInstance = new OpenAsLiveFunction();

    public static OpenAsLiveFunction getInstance() {
        return sInstance;
    }

    /**
     * Check if open as live function is applicable on an editor tab.
     * @param editor  Editor
     * @return        true if the open as live function is applicable
     */
    public static boolean isApplicable(Editor editor) {
        // Unsaved or modified text may not match the file on disk, so the open document's content
        // decides instead of the file's type.
        if (editor.isBuffer() || editor.isDirty()) {
            return (editor.isMCode() && LiveCodeUtils.isContentSupported((BaseDocument) editor.getDocument()));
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
     * Checks if open as live function is applicable on an M-File.
     * @param mFile  M-File under consideration
     * @return       true if the File to open as live function is an M-File of type FUNCTION.
     */
    public static boolean isApplicable(FileSystemEntry mFile) {
        // The checks short-circuit in order, so the M-file type is looked up only for a non-null,
        // non-folder entry whose name passes isMFile.
        return (mFile != null) &&
               !mFile.isFolder() &&
               MLFileUtils.isMFile(mFile.getLocation().toString()) &&
               MFileTypeFinder.findMFileType(mFile).equals(MFileType.FUNCTION);
    }

    /**
     * Opens the selected function file as live function document.
     * @param fcdContainerFrame  parent component
     * @param file               file to opened as live function
     */
    public static void openAsLiveFunction(Component fcdContainerFrame, File file) {
        // Same call as OpenAsLiveScript.openAsLiveCode. Only the applicability check differs
        // between the two actions.
        LiveEditorApplication.openAsLiveCode(fcdContainerFrame, file);
    }
}
