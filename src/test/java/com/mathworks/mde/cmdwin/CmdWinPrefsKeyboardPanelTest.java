/*
 * Builds the Command Window keyboard preference panel on the event thread, empties its tab-size
 * field and flips its tab-completion box, then commits. It checks that the stored tab size is
 * unchanged and the new completion setting is stored.
 */
package com.mathworks.mde.cmdwin;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Command Window's keyboard preference panel: what a commit stores. */
public class CmdWinPrefsKeyboardPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void anEmptyTabSizeKeepsTheStoredSizeAndTheOtherSettingsAreStored() throws Exception {
        // Both values are read before the panel exists, so the assertions compare against what was
        // stored before the commit.
        int size = CmdWinPrefs.getTabSize();
        boolean completing = CmdWinPrefs.isTabCompleting();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JPanel panel = CmdWinPrefsKeyboardPanel.createPrefsPanel();
                ((JTextField) MdeTestSupport.named(panel, "TabSizeField")).setText("");
                ((JCheckBox) MdeTestSupport.named(panel, "TabCompletionCheckbox")).setSelected(!completing);
                CmdWinPrefsKeyboardPanel.commitPrefsChanges(true);
            });
            assertEquals(size, CmdWinPrefs.getTabSize());
            assertEquals(!completing, CmdWinPrefs.isTabCompleting());
        } finally {
            // Only completion is put back, because the test expects the tab size never to change.
            CmdWinPrefs.setTabCompleting(completing);
        }
    }
}
