/*
 * Lets files MATLAB can run be run from the Current Folder. A non-folder file qualifies when
 * MLFileUtils reports it runnable. Running first shows a PathChange dialog for the file's
 * location, and its completion callback evaluates the file's function or method name in the
 * console. Info, opening and help are all declined.
 */
package com.mathworks.mde.explorer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.ExplorerResources;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Lets files that MATLAB can run be run from the current folder.
 *
 */
public final class RunnableFileInfoProvider implements FileInfoProvider {

    @Override
    public boolean isApplicable(FileWithAttributes fileAttributes) {
        return !fileAttributes.isDirectory() && MLFileUtils.isMatlabRunnableFile(fileAttributes.getAbsolutePath());
    }

    @Override
    public FileInfo getFileInfo(FileWithAttributes file) {
        // Returns no file info, icon or detail panel of its own.
        return null;
    }

    @Override
    public boolean canOpen(FileWithAttributes fileAttributes) {
        return false;
    }

    @Override
    public void open(FileWithAttributes fileAttributes, Runnable onFail) {
    }

    @Override
    public boolean canOpenHelp(FileWithAttributes fileAttributes) {
        return false;
    }

    @Override
    public void openHelp(FileWithAttributes attributes) {
    }

    @Override
    public boolean canRun(FileWithAttributes attributes) {
        return true;
    }

    @Override
    public void run(final FileWithAttributes file) {
        // The dialog is parented to the window holding the explorer; "matlab_env_csh" is passed
        // through as given.
        new PathChange(
                        (Frame) SwingUtilities.windowForComponent(Explorer.getInstance()),
                        Explorer.I18N_NAME,
                        ExplorerResources.getString("msg.ToRun"),
                        file.getAbsolutePath(),
                        file.getFile(),
                        new CompletionObserver(){
                            public void completed(int status, Object result) {
                                // Evaluates the qualified function or method name that MatlabPath
                                // gives for the file, rather than its path, so it runs as a
                                // command.
                                MLExecuteServices.consoleEval(MatlabPath.getQualifiedFunctionOrMethodName(file.getFile()));
                            }
                        },
        		"matlab_env_csh"
        );
    }
}
