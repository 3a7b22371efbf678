/*
 * Changes the Array Editor panel's format choice and Enter behaviour, commits with true, and
 * checks both values in the preference store.
 */
package com.mathworks.mde.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.services.Prefs;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Array Editor's preference panel: a changed value is stored when the panel is committed. */
public class ArrayEditorPrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void committedChoicesAreStored() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = ArrayEditorPrefsPanel.createPrefsPanel();
            JComboBox<?> format = MdeTestSupport.named(panel, "FormatComboBox");
            // Index 3 is chosen so it differs from the -1 default used when reading back.
            format.setSelectedIndex(3);
            JCheckBox enterMoves = MdeTestSupport.named(panel, "EnterMovesCheckBox");
            enterMoves.setSelected(false);
            ArrayEditorPrefsPanel.commitPrefsChanges(true);
        });
        // Lets any events queued by the commit run before the values are read.
        SwingUtilities.invokeAndWait(() -> { });
        // The format is stored as the selected index under ArrayEditorFormat.
        assertEquals(3, Prefs.getIntegerPref("ArrayEditorFormat", -1));
        assertFalse(ArrayEditorPrefs.isEnterCausesMotion());
    }
}
