/*
 * Checks that the App Designer preference panel stores its grid settings only on a commit with
 * true. The test stores starting values, changes the checkbox and spinner on a panel and commits
 * with false. It then does the same on a fresh panel and commits with true. A third panel shows
 * the stored values read back.
 */
package com.mathworks.mde.appdesigner;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.services.Prefs;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The App Designer preference panel: changed settings are stored when the panel is committed, not before. */
public class AppDesignerPrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        // Sets prefdir and prefs.file together in a new temporary folder, but only when the run
        // has not already set prefdir.
        if (System.getProperty("prefdir") == null) {
            File dir = Files.createTempDirectory("desktop-prefs").toFile();
            System.setProperty("prefdir", dir.getPath());
            System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        }
    }

    @Test
    public void changedSettingsAreStoredOnCommit() throws Exception {
        // Starting values: grid hidden, interval 10.
        Prefs.setStringPref("matlab.appdesigner.designview.ShowGrid", "false");
        Prefs.setStringPref("matlab.appdesigner.designview.GridInterval", "10");
        SwingUtilities.invokeAndWait(() -> {
            Container panel = AppDesignerPrefsPanel.createPrefsPanel();
            JCheckBox showGrid = MdeTestSupport.named(panel, "ShowGridCheckbox");
            JSpinner interval = MdeTestSupport.named(panel, "GridIntervalSpinner");
            showGrid.setSelected(!showGrid.isSelected());
            interval.setValue(25);
            // A commit with false must leave the stored values alone.
            AppDesignerPrefsPanel.commitPrefsChanges(false);
        });
        assertEquals("10", Prefs.getStringPref("matlab.appdesigner.designview.GridInterval", null));
        SwingUtilities.invokeAndWait(() -> {
            // The new panel reads the stored values again, so toggling turns the unchanged false
            // into true.
            Container panel = AppDesignerPrefsPanel.createPrefsPanel();
            JCheckBox showGrid = MdeTestSupport.named(panel, "ShowGridCheckbox");
            JSpinner interval = MdeTestSupport.named(panel, "GridIntervalSpinner");
            showGrid.setSelected(!showGrid.isSelected());
            interval.setValue(25);
            AppDesignerPrefsPanel.commitPrefsChanges(true);
        });
        assertEquals("true", Prefs.getStringPref("matlab.appdesigner.designview.ShowGrid", null));
        assertEquals("25", Prefs.getStringPref("matlab.appdesigner.designview.GridInterval", null));
        SwingUtilities.invokeAndWait(() -> {
            Container panel = AppDesignerPrefsPanel.createPrefsPanel();
            assertEquals(true, ((JCheckBox) MdeTestSupport.named(panel, "ShowGridCheckbox")).isSelected());
            // The spinner's value is compared with the boxed Integer 25.
            assertEquals(25, ((JSpinner) MdeTestSupport.named(panel, "GridIntervalSpinner")).getValue());
        });
    }
}
