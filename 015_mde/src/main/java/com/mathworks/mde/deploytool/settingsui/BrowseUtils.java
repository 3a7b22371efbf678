/*
 * Shows file and folder choosers for the settings UI, starting from the current value when it
 * still exists and otherwise from the MATLAB current directory. In test mode both entry points use
 * a simple chooser instead. File browsing returns its selection directly, while folder browsing
 * delivers the chosen folder to a handler and signals the end of the interaction through an
 * optional callback.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.DeployToolTestUtils;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public final class BrowseUtils {
    /** Static utility class can not be instantiated. */
    private BrowseUtils() {}

    /**
     * Software can use native dialogs to comply with the HIG, or not use
     * native dialogs for the test framework (and to limit issues during
     * development)
     */
    public static File[] browseFile(Component component,
                                    boolean shouldSupportMultiSelection,
                                    File currentFile,
                                    List<FileFilter> filters) {
        // Test mode ignores the filters and the start directory and returns whatever the simple
        // chooser gives.
        if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
            return DeployToolTestUtils.showSimpleFileChooser();
        }

        //TODO:Suppress if FS is non-local
        MJFileChooser jfc = new MJFileChooser();
        // The first filter becomes the active one; with an empty list the chooser keeps its
        // default.
        if (!filters.isEmpty()) {
            jfc.setFileFilter(filters.get(0));
        }
        for (FileFilter f : filters) {
            jfc.addChoosableFileFilter(f);
        }

        // For currentFile /a/b/x.m the dialog opens in /a/b if that folder exists; otherwise, and
        // when currentFile is null, it opens in the MATLAB current directory.
        File dir = (currentFile==null ? null : currentFile.getParentFile());
        if (dir!=null && dir.exists()) {
            jfc.setCurrentDirectory(dir);
        } else {
            jfc.setCurrentDirectory(MatlabPath.getCurrentDirectory());
        }

        jfc.setSelectedFile(currentFile);
        jfc.setMultiSelectionEnabled(shouldSupportMultiSelection);
        // Any dialog result other than CANCEL_OPTION is read as a selection.
        if (jfc.showOpenDialog(SwingUtilities.windowForComponent(component)) != MJFileChooser.CANCEL_OPTION) {
            if (shouldSupportMultiSelection) {
                return jfc.getSelectedFiles();
            } else {
                // A single selection is still wrapped in a one-element array, so callers handle
                // both modes the same way.
                return new File[] { jfc.getSelectedFile() };
            }
        } else {
            //nothing selected
            return null;
        }
    }

    /**
     * Software can use native dialogs to comply with the HIG, or not use
     * native dialogs for the test framework (and to limit issues during
     * development)
     */
    public static void browseFolder(Component component, File currentFolder, ParameterRunnable<File> handler) {
        // Overload with no completion callback.
        browseFolder(component, currentFolder, handler, null);
    }
    /**
     * handler runs only when a folder is chosen. onCompleteCallback, when not null, runs whether a
     * folder was chosen, nothing was chosen or the dialog was cancelled.
     */
    public static void browseFolder(Component component, File currentFolder, ParameterRunnable<File> handler, Runnable onCompleteCallback) {
        if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
            File[] newSelection = DeployToolTestUtils.showSimpleFileChooser();
            if (newSelection!=null) {
                // The simple chooser can return several files, and this single-folder API rejects
                // that before calling either the handler or the callback.
                if (newSelection.length!=1) {
                    throw new IllegalStateException("Only one directory can be selected at once here");
                }
                handler.run(newSelection[0]);
            }
            if (onCompleteCallback!=null) {
                onCompleteCallback.run();
            }
        } else {
            File startDirectory = currentFolder;
            // The start folder is kept only if it exists and is a directory; otherwise the MATLAB
            // current directory is used.
            if (startDirectory!=null && startDirectory.exists() && startDirectory.isDirectory()) {
                //noop, we're satisfied with this choice
            } else {
                startDirectory = MatlabPath.getCurrentDirectory();
            }
            String prompt = BuiltInResources.getString("settings.folderbrowse.prompt");
            if (!PlatformInfo.isWindows()) {
                //Windows provides its folder title in the body of the OS-native pop-up
                //TODO: use platform default on Mac too
                prompt = MJUtilities.intlString("dialog.MJFolderChooser.Title");
            }
            MJFolderChooser dialog = new MJFolderChooser(SwingUtilities.windowForComponent(component), prompt);
            dialog.setInitialDirectory(startDirectory);
            dialog.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        // The handler and the callback are moved onto the event dispatch thread,
                        // so they may touch Swing components whatever thread delivered the event.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                try {
                                    String actionCommand = e.getActionCommand();
                                    // An empty action command is treated as
                                    // no selection.
                                    if (actionCommand!=null && actionCommand.length()>0) {
                                        handler.run(new File(actionCommand));
                                    }
                                } finally {
                                    // Running this in finally means the callback also runs when
                                    // the handler throws.
                                    if (onCompleteCallback!=null) {
                                        onCompleteCallback.run();
                                    }
                                }
                            }
                        });
                    }
                });
            // Cancelling skips the handler but still runs the callback.
            dialog.addCancellationListener(new MJFolderChooser.CancellationListener() {
                    public void dialogCancelled(ActionEvent e) {
                        if (onCompleteCallback!=null) {
                            onCompleteCallback.run();
                        }
                    }
                });
            dialog.browse();
        }
    }
}
