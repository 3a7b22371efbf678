/*
 * Checks how the Current Directory preference panel commits a blank history count beside a changed
 * checkbox. It builds the panel on the event thread, blanks the count field, flips the
 * show-file-types box and commits, then compares the stored preferences with the values read
 * beforehand.
 */
package com.mathworks.mde.filebrowser;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlwidgets.cwd.CwdDisplayPrefs;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Current Directory preference panel stores its changed settings on commit. */
public class CurrentDirectoryPrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        // Private preferences are set before any test reads the stored values.
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void historyCountThatIsNoNumberKeepsTheStoredOneAndTheOtherSettingsAreSaved() throws Exception {
        int history = CwdDisplayPrefs.getNumDirectoriesToSave();
        boolean types = CurrentDirectoryPrefs.getShowFileTypes();
        SwingUtilities.invokeAndWait(() -> {
            JComponent panel = CurrentDirectoryPrefsPanel.createPrefsPanel();
            ((JTextField) MdeTestSupport.named(panel, "CwdHistoryNumField")).setText("");
            ((JCheckBox) MdeTestSupport.named(panel, "ShowFileTypeCheckbox")).setSelected(!types);
            // The commit runs in the same event-thread task, so the panel still holds the edits
            // just made.
            CurrentDirectoryPrefsPanel.commitPrefsChanges(true);
        });
        try {
            // A blank field is no number, so the stored count must stay as read before the commit.
            assertEquals(history, CwdDisplayPrefs.getNumDirectoriesToSave());
            assertEquals(!types, CurrentDirectoryPrefs.getShowFileTypes());
        } finally {
            // the file browser's tests show the type column
            CurrentDirectoryPrefs.setShowFileTypes(types);
        }
    }
}
