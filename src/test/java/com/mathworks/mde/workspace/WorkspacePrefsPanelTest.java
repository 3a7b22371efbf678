/*
 * Flips the delete confirmation checkbox on a new preference panel. A commit with false must keep
 * the stored value, and a commit with true must store the flipped one.
 */
package com.mathworks.mde.workspace;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;
import javax.swing.JCheckBox;


import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Workspace preference panel: the changed confirmation setting is stored only on commit. */
public class WorkspacePrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void confirmationSettingIsStoredOnCommitOnly() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JCheckBox confirm = MdeTestSupport.named(WorkspacePrefsPanel.createPrefsPanel(), "ClearConfirmCheckbox");
            confirm.setSelected(!WorkspacePrefs.getDeleteConfirmationRequired());
        });
        // Read after the flip, so it shows that changing the checkbox alone stores nothing.
        boolean before = WorkspacePrefs.getDeleteConfirmationRequired();
        WorkspacePrefsPanel.commitPrefsChanges(false);
        assertEquals(before, WorkspacePrefs.getDeleteConfirmationRequired());
        // Only the true commit, run on the event thread, stores the flipped value.
        SwingUtilities.invokeAndWait(() -> WorkspacePrefsPanel.commitPrefsChanges(true));
        assertEquals(!before, WorkspacePrefs.getDeleteConfirmationRequired());
    }
}
