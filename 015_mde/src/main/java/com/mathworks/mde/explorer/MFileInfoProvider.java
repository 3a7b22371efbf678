/*
 * Describes MATLAB code files in the Current Folder and opens their help. Files qualify by a name
 * ending in ".m" and not being a folder; for each one the file type found by MFileTypeFinder
 * supplies the icon and description, paired with a detail panel and H1 extra info. Opening and
 * running are declined here, but help is always offered: openHelp first shows a PathChange dialog
 * and, once it calls back, runs the doc command for the file.
 */
package com.mathworks.mde.explorer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.explorer.providers.H1ExtraInfo;
import com.mathworks.mlwidgets.explorer.providers.MFileDetailPanel;
import com.mathworks.mlwidgets.explorer.providers.MFileType;
import com.mathworks.mlwidgets.explorer.providers.MFileTypeFinder;
import com.mathworks.util.StringUtils;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Provides info and help for MATLAB code files in the current folder.
 *
 */
public final class MFileInfoProvider implements FileInfoProvider {
    /**
     * One shared Matlab instance serves every help request from this class.
     */
    private final static Matlab sMatlab = new Matlab();

    @Override
    public boolean isApplicable(FileWithAttributes fileAttributes) {
        // The match is case-sensitive, so a name ending in ".M" is not applicable.
        return !fileAttributes.isDirectory() && fileAttributes.getName().endsWith(".m");
    }

    @Override
    public FileInfo getFileInfo(FileWithAttributes file) {
        final MFileType type = MFileTypeFinder.findMFileType(file.getFile());
        // A new detail panel and H1 info object are created on each call.
        return new FileInfo(type.getIcon(), type.getDescription(), new MFileDetailPanel(), new H1ExtraInfo(file.getFile()));
    }

    @Override
    public boolean canOpen(FileWithAttributes fileAttributes) {
        return false;
    }

    @Override
    public void open(FileWithAttributes fileAttributes, Runnable onFail) {
    }

    @Override
    public boolean canRun(FileWithAttributes attributes) {
        return false;
    }

    @Override
    public void run(FileWithAttributes attributes) {
    }

    @Override
    public boolean canOpenHelp(FileWithAttributes fileAttributes) {
        return true;
    }

    @Override
    public void openHelp(final FileWithAttributes file) {
        new PathChange(
                (Frame) SwingUtilities.windowForComponent(Explorer.getInstance()),
                Explorer.I18N_NAME,
                ExplorerResources.getString("msg.ToViewHelp"),
                file.getAbsolutePath(),
                file.getFile(),
                new CompletionObserver() {
                    public void completed(int status, Object arg1) {
                        // Drops the two-character ".m" extension: "myfun.m" has length 7,
                        // substring(0, 5) gives "myfun", evaluated as doc('myfun').
                        final String fName = file.getName().substring(0, file.getName().length() - 2);
                        // Quotes in the name are passed through StringUtils.quoteSingleQuotes
                        // because the name is placed inside a single-quoted MATLAB string.
                        sMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(fName) + "')");
                    }
                },
                "matlab_env_csh"
        );
    }
}
