package com.mathworks.mde.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.services.Prefs;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Array Editor's preference panel: a changed value is stored when the panel is committed. */
public class ArrayEditorPrefsPanelTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        if (System.getProperty("prefdir") == null) {
            System.setProperty("prefdir", dir.getPath());
        }
        if (System.getProperty("prefs.file") == null) {
            System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        }
        if (System.getProperty("matlabroot") == null) {
            System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T named(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void committedChoicesAreStored() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = ArrayEditorPrefsPanel.createPrefsPanel();
            JComboBox<?> format = named(panel, "FormatComboBox");
            format.setSelectedIndex(3);
            JCheckBox enterMoves = named(panel, "EnterMovesCheckBox");
            enterMoves.setSelected(false);
            ArrayEditorPrefsPanel.commitPrefsChanges(true);
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(3, Prefs.getIntegerPref("ArrayEditorFormat", -1));
        assertFalse(ArrayEditorPrefs.isEnterCausesMotion());
    }
}
