/*
 * One long test drives the current-folder browser in the desktop. It lists a temp folder made
 * current in the engine, enters a subfolder, makes a folder there, goes back, checks a rename rule
 * and opens a file in the built-in editor. It then works the right-click menus, deletes a file,
 * checks how a repainted row looks and copies and pastes a file. names() and select() read and set
 * the table on the event thread, and until() polls because the table fills in after each change.
 * Each step relies on the folder and selection left by the one before.
 */
package com.mathworks.mde.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.mde.MdeTestSupport.until;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.explorer.actions.DocumentActions;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTableColumns;
import com.mathworks.mlservices.MLEditorServices;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The current-folder browser in the desktop's place: it lists the engine's folder, enters a folder and works on files. */
public class ExplorerTest {

    /**
     * The list is filled inside invokeAndWait, so it is complete when returned.
     */
    static List<String> names(DocumentTable table) throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                names.add(table.getItem(i).getName());
            }
        });
        return names;
    }

    /**
     * Every row with the name is selected in turn, so the last one wins; no match leaves the
     * selection as it was.
     */
    static void select(DocumentTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                if (table.getItem(i).getName().equals(name)) {
                    table.setRowSelectionInterval(i, i);
                }
            }
        });
    }

    @Test
    public void listsEntersAndWorksOnTheEngineFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File root = Files.createTempDirectory("cwd").toFile().getCanonicalFile();
        new File(root, "sub").mkdir();
        Files.write(new File(root, "a.m").toPath(), "x = 1;\n".getBytes());
        // 2000 bytes is 2000 / 1024 = 1.95 KB, which the size column below shows as "1 KB".
        Files.write(new File(root, "notes.txt").toPath(), new byte[2000]);
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MatlabPath.setCWD(root.getPath());
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showFileBrowser());
        DocumentTable table = Explorer.getInstance().getCurrentDirectoryView().getTable();
        // The folder is listed before the files.
        until(() -> names(table).equals(Arrays.asList("sub", "a.m", "notes.txt")));

        select(table, "notes.txt");
        Document notes = table.getSelectedItems().get(0);
        assertEquals("1 KB", DocumentTableColumns.SIZE.getColumn().getValue(notes));
        assertEquals("TXT File", notes.getTypeName());
        assertFalse(DocumentTableColumns.DATE_MODIFIED.getColumn().getValue(notes).toString().isEmpty());

        Matlab.clearCalls();
        select(table, "sub");
        // Opening a folder row sends a cd to the engine; the first recorded call is "feval: cd
        // [path]". The table then empties, because sub holds nothing.
        SwingUtilities.invokeAndWait(() -> table.openSelectedDocuments());
        Matlab.waitForEngine();
        assertEquals("feval: cd [" + new File(root, "sub").getPath() + "]", Matlab.calls().get(0).toString());
        until(() -> names(table).isEmpty());

        // New Folder starts editing a name cell; setting the text and stopping the edit commits
        // it, and the folder is made in sub, the current folder.
        SwingUtilities.invokeAndWait(() -> DocumentActions.NEW_FOLDER.getAction().actionPerformed(null));
        until(() -> table.isEditing());
        SwingUtilities.invokeAndWait(() -> {
            table.getEditorTextField().setText("made");
            table.getCellEditor().stopCellEditing();
        });
        until(() -> new File(root, "sub/made").isDirectory());

        // Back returns to the root folder, where a.m is listed again.
        SwingUtilities.invokeAndWait(() -> DocumentActions.BACK.getAction().actionPerformed(null));
        until(() -> names(table).contains("a.m"));
        select(table, "a.m");
        Document a = table.getSelectedItems().get(0);
        // validateRename returns the resource message for a name with a separator, without
        // renaming anything.
        assertEquals(ExplorerResources.getString("rename.invalid.separator"), DocumentActionManager.validateRename(a, "x/b.m"));
        SwingUtilities.invokeAndWait(() -> table.openSelectedDocuments());
        // Opening a.m puts its full path among the built-in editor's open documents.
        until(() -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(new File(root, "a.m").getPath()));

        // A right-click on the row shows its menu (no source-control menu among its items); its Delete deletes.
        select(table, "notes.txt");
        SwingUtilities.invokeAndWait(() -> {
            MLDesktop.getInstance().showFileBrowser();
            Rectangle row = table.getCellRect(table.getSelectedRow(), 0, true);
            // A right-button press 5 pixels inside the row's first cell, flagged as a popup
            // trigger.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                               row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        // Element 0 of the selected menu path is the popup just shown.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        for (Component item : menu.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getAction() == DocumentActions.DELETE.getAction()) {
                // invokeLater, not invokeAndWait, because Delete asks for confirmation, and the
                // test thread must stay free to press Yes.
                SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
            }
        }
        MdeTestSupport.pressDialogButton("Yes");
        until(() -> !new File(root, "notes.txt").exists() && !names(table).contains("notes.txt"));
        assertNotNull(Explorer.getInstance().getParent());

        // The file selected after the delete is painted highlighted when its row alone is repainted.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("a.m", table.getSelectedItems().get(0).getName());
            Rectangle row = table.getCellRect(table.getSelectedRow(), table.getColumnCount() - 1, true);
            // The clip limits painting to the last cell of the selected row. The pixel 5 pixels
            // from its right edge at mid-height must have the selection background.
            BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(row);
            table.paint(g);
            assertEquals(table.getSelectionBackground().getRGB(), image.getRGB(row.x + row.width - 5, row.y + row.height / 2));
        });

        // A right-click below the rows clears the selection and shows the folder's menu, with New Folder.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK, 5, table.getHeight() - 5, 1, true, MouseEvent.BUTTON3)));
        // The press lands 5 pixels above the table's bottom, below the rows, and clears the
        // selection.
        assertEquals(0, table.getSelectedRowCount());
        menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        List<Action> actions = new ArrayList<Action>();
        for (Component item : menu.getComponents()) {
            // Entries that are not menu items add null, so the list keeps one place per component.
            actions.add(item instanceof JMenuItem ? ((JMenuItem) item).getAction() : null);
        }
        assertTrue(actions.contains(DocumentActions.NEW_FOLDER.getAction()));
        // Clearing the path closes the menu before the next step.
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());

        // A file copied and pasted into its own folder is copied beside it under a new name.
        select(table, "a.m");
        // Pasting the copied file into its own folder is expected to make "Copy of a.m" beside it.
        SwingUtilities.invokeAndWait(() -> {
            table.copy();
            table.paste();
        });
        until(() -> new File(root, "Copy of a.m").exists());
    }
}
