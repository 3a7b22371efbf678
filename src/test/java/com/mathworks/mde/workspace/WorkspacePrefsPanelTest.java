package com.mathworks.mde.workspace;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Workspace preference panel: the changed confirmation setting is stored only on commit. */
public class WorkspacePrefsPanelTest {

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
    public void confirmationSettingIsStoredOnCommitOnly() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JCheckBox confirm = named(WorkspacePrefsPanel.createPrefsPanel(), "ClearConfirmCheckbox");
            confirm.setSelected(!WorkspacePrefs.getDeleteConfirmationRequired());
        });
        boolean before = WorkspacePrefs.getDeleteConfirmationRequired();
        WorkspacePrefsPanel.commitPrefsChanges(false);
        assertEquals(before, WorkspacePrefs.getDeleteConfirmationRequired());
        SwingUtilities.invokeAndWait(() -> WorkspacePrefsPanel.commitPrefsChanges(true));
        assertEquals(!before, WorkspacePrefs.getDeleteConfirmationRequired());
    }
}
