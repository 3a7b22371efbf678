/*
 * Wraps one action that compares the two files a window has selected, reading them from
 * SelectedFilesDiffToolInfo and passing the comparison to the window's executeDiffRunnable. The
 * owner calls updateActionStatus when the selection changes. The action checks the count again
 * when invoked, because the selection may have changed after the action was enabled.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

/**
 * The "Compare Selected Files" action: enabled when exactly two files are selected.
 */
public final class SelectedFilesDiffToolAction {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.difftool.resources.RES_DiffTool");

    private final SelectedFilesDiffToolInfo fInfo;
    private final MJAbstractAction fAction;

    public SelectedFilesDiffToolAction(final SelectedFilesDiffToolInfo info) {
        fInfo = info;
        fAction = new MJAbstractAction(sRes.getString("menu.compareSelected")) {
            public void actionPerformed(ActionEvent e) {
                final File[] files = fInfo.getFiles();
                // No selection, or any count other than two, makes the click do nothing; the first
                // selected file goes on the left.
                if (files != null && files.length == 2) {
                    fInfo.executeDiffRunnable(new Runnable() {
                        public void run() {
                            DiffCommand.compare(files[0], files[1]);
                        }
                    });
                }
            }
        };
        // Sets the initial enabled state from the current selection.
        updateActionStatus();
    }

    public void updateActionStatus() {
        File[] files = fInfo.getFiles();
        fAction.setEnabled(files != null && files.length == 2);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }
}
