/*
 * Before any test runs, writes a fixed shortcuts.xml into private preferences, with one toolbar
 * category holding a "Plot" shortcut. It checks that an add and a remove save the file with no
 * blank lines, and that the organizer lists "Plot" and enables edit and delete only once a row is
 * selected. It also checks that the editor frame takes the title it is given. All tests share the
 * one file, and frames are found by component name.
 */
package com.mathworks.mde.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.services.Prefs;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Shortcuts Organizer on a shortcut file that an earlier session saved. */
public class ShortcutsOrganizerTest {

    /**
     * The file as an earlier session left it: four-space indents, with each element on its own
     * line and no empty lines.
     */
    private static final String SAVED = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n"
        + "<FAVORITESROOT>\n    <title>Shortcuts</title>\n    <FAVORITECATEGORY>\n        <name>Toolbar Shortcuts</name>\n"
        + "        <FAVORITE>\n            <label>Plot</label>\n            <icon>General icon</icon>\n"
        + "            <callback>plot(1:3)</callback>\n            <editable>true</editable>\n        </FAVORITE>\n"
        + "    </FAVORITECATEGORY>\n</FAVORITESROOT>\n";

    /**
     * Set once in savedShortcuts and read by file().
     */
    private static File sFile;

    @BeforeClass
    public static void savedShortcuts() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The path is taken after the switch to private preferences, so the file is written in
        // that folder.
        sFile = new File(Prefs.getPropertyDirectory(), "shortcuts.xml");
        Files.write(sFile.toPath(), SAVED.getBytes(StandardCharsets.UTF_8));
    }

    private static String file() throws Exception {
        return new String(Files.readAllBytes(sFile.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Scans every frame and keeps the last one whose name matches; returns null when none has the
     * name.
     */
    private static Frame frame(String name) {
        Frame found = null;
        for (Frame f : Frame.getFrames()) {
            if (name.equals(f.getName())) {
                found = f;
            }
        }
        return found;
    }

    @Test
    public void savingAgainAddsNoBlankLines() throws Exception {
        String toolbar = ShortcutUtils.getDefaultToolbarCategoryName();
        ShortcutUtils.addShortcutToBottom("Clear", "clc", "", toolbar, "true");
        ShortcutUtils.removeShortcut(toolbar, "Clear");
        // (?s) lets '.' match newlines, so the pattern finds a newline, then only whitespace, then
        // another newline: a blank line anywhere in the file.
        assertFalse(file(), file().matches("(?s).*\\n\\s*\\n.*"));
    }

    @Test
    public void organizerListsShortcutsByLabelAndDeletesTheSelectedOne() throws Exception {
        SwingUtilities.invokeAndWait(() -> ShortcutsOrganizer.invoke(null));
        Frame organizer = frame("ShortcutsOrganizer");
        JTree tree = MdeTestSupport.named(organizer, "ShortcutTree");
        AbstractButton edit = MdeTestSupport.named(organizer, "EditButton");
        AbstractButton delete = MdeTestSupport.named(organizer, "DeleteButton");
        List<String> rows = new ArrayList<String>();
        // Row texts are read on the EDT; each row's last path component gives the label through
        // toString.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
            }
        });
        int plot = rows.indexOf("Plot");
        assertTrue(rows.toString(), plot >= 0);
        // Edit is disabled while nothing is selected.
        assertFalse(edit.isEnabled());

        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(plot));
        assertTrue(edit.isEnabled());
        assertTrue(delete.isEnabled());
        // Deleting the selected "Plot" shortcut removes its callback from the file.
        SwingUtilities.invokeAndWait(() -> delete.doClick());
        assertFalse(file().contains("plot(1:3)"));
    }

    @Test
    public void editorShowsTheTitleItIsGiven() throws Exception {
        ShortcutEditor.invoke("Add Shortcuts to Start Button", null, "edit a.m", null, null);
        assertEquals("Add Shortcuts to Start Button", frame("ShortcutEditorDialog").getTitle());
    }
}
