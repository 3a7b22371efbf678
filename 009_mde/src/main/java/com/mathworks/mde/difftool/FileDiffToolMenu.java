/*
 * Builds a two-item menu for a window described by a FileDiffToolInfo. One item compares the
 * window's file with its autosave copy. The other opens a file chooser in the file's folder and
 * compares against the chosen file. Both items read the file at the moment they are chosen and
 * hand the comparison to the info's executeDiffRunnable, so the window decides how it runs. The
 * enabled states are set only in the constructor and in updateActionStatus, so the owner must call
 * that method whenever the window's file or selection changes.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJMenu;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

/**
 * The "Compare Against" menu of a window: compares its file with its autosave copy or with a file
 * the user chooses.
 */
public final class FileDiffToolMenu {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.difftool.resources.RES_DiffTool");

    private final FileDiffToolInfo fInfo;
    private final MJMenu fMenu = new MJMenu(sRes.getString("menu.compareAgainst"));
    private final MJAbstractAction fAutoSave;
    private final MJAbstractAction fChoose;

    public FileDiffToolMenu(final FileDiffToolInfo info) {
        fInfo = info;
        fAutoSave = new MJAbstractAction(sRes.getString("menu.autosave")) {
            public void actionPerformed(ActionEvent e) {
                // Both files are read again at click time, so an item enabled earlier may find
                // either one gone; in that case the click does nothing.
                final File file = fInfo.getFile();
                final File autoSave = fInfo.getAutoSaveFile();
                if (file != null && autoSave != null) {
                    fInfo.executeDiffRunnable(new Runnable() {
                        public void run() {
                            DiffCommand.compare(file, autoSave);
                        }
                    });
                }
            }
        };
        fChoose = new MJAbstractAction(sRes.getString("menu.choose")) {
            public void actionPerformed(ActionEvent e) {
                final File file = fInfo.getFile();
                if (file == null) {
                    return;
                }
                MJFileChooser chooser = new MJFileChooser(file.getParentFile());
                // Anything but approval, such as a cancel, ends the action without comparing.
                if (chooser.showOpenDialog(fInfo.getComponentForDialog()) == MJFileChooser.APPROVE_OPTION) {
                    final File other = chooser.getSelectedFile();
                    fInfo.executeDiffRunnable(new Runnable() {
                        public void run() {
                            DiffCommand.compare(file, other);
                        }
                    });
                }
            }
        };
        fMenu.add(fAutoSave);
        fMenu.add(fChoose);
        // Called last, after both items exist, so the menu starts in the state that fits the
        // window.
        updateActionStatus();
    }

    /** Enables the choices that fit the window's current file. */
    public void updateActionStatus() {
        boolean single = fInfo.isSingleFileActive();
        fChoose.setEnabled(single);
        // The autosave item needs both a single active file and an autosave copy on disk; with no
        // single file, the whole menu is disabled.
        fAutoSave.setEnabled(single && fInfo.getAutoSaveFile() != null);
        fMenu.setEnabled(single);
    }

    public MJMenu getMenu() {
        return fMenu;
    }
}
