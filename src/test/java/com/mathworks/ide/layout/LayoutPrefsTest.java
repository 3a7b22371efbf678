/*
 * Checks that the layout preference panel's checkboxes show the stored values, and that a toggled
 * box reaches the preference store only when the panel is committed with true. The test stores the
 * palette-names preference as false and builds the panel. It then toggles that box and commits
 * with false and then true. Finally it builds a second panel to see the value that was kept.
 */
package com.mathworks.ide.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;

import java.awt.Component;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutPrefsTest {

    @BeforeClass
    public static void keepPrefsOutOfHome() throws Exception {
        // Points prefs.file at a new temporary file before any test stores a preference.
        System.setProperty("prefs.file", File.createTempFile("prefs", ".properties").getPath());
    }

    /**
     * Looks only at the panel's direct children, not at nested containers. The label must match
     * exactly, and a missing one throws AssertionError, so the test fails there.
     */
    private static JCheckBox box(JPanel panel, String text) {
        for (Component c : panel.getComponents()) {
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().equals(text)) {
                return (JCheckBox) c;
            }
        }
        throw new AssertionError("no box " + text);
    }

    @Test
    public void storesTheCheckedValuesOnlyWhenCommitted() {
        Prefs.setBooleanPref(LayoutPrefs.TOOLNAMES, false);
        JPanel panel = LayoutPrefs.createPrefsPanel();
        // The panel holds seven direct children.
        assertEquals(7, panel.getComponentCount());
        JCheckBox names = box(panel, "Show names in the component palette");
        assertFalse(names.isSelected());
        assertTrue(box(panel, "Show the toolbar").isSelected());

        names.setSelected(true);
        // A commit with false discards the change, so the stored value stays false.
        LayoutPrefs.commitPrefsChanges(false);
        assertFalse(Prefs.getBooleanPref(LayoutPrefs.TOOLNAMES, false));

        LayoutPrefs.commitPrefsChanges(true);
        assertTrue(Prefs.getBooleanPref(LayoutPrefs.TOOLNAMES, false));
        // The static field read by the layout editor is updated by the same commit.
        assertTrue("the layout editor's copy follows", LayoutPrefs.sShowToolNames);
        assertTrue(box(LayoutPrefs.createPrefsPanel(), "Show names in the component palette").isSelected());
    }
}
