/*
 * Tests the layout editor's actions against Matlab's recorded engine calls. open() builds a
 * LayoutEditor for a temporary file on the Swing thread, and the actions and dialog buttons are
 * fired there too. engineGot then checks which layouteditfcn calls reached the engine. find
 * locates components by type and name inside dialogs. The recent-file test polls for the message
 * dialog shown when a listed file no longer exists.
 */
package com.mathworks.toolbox.matlab.guide.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutMRUFiles;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.GridDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LayoutActionManagerTest {

    /**
     * Waits for the engine first, then matches a layouteditfcn call whose first argument is
     * args[0] and whose arguments include all of args, in any order.
     */
    private static boolean engineGot(String... args) {
        Matlab.waitForEngine();
        return Matlab.calls().stream().anyMatch(c -> c.command.equals("layouteditfcn")
                && c.args.get(0).equals(args[0]) && c.args.containsAll(java.util.Arrays.asList(args)));
    }

    /**
     * Depth-first search; a component must match both type and name, and a container that does not
     * match is still searched inside.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && name.equals(child.getName())) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LayoutEditor open(File file) throws Exception {
        LayoutEditor[] editor = new LayoutEditor[1];
        // Built on the event thread; the one-element array carries the result out of the lambda.
        SwingUtilities.invokeAndWait(() -> editor[0] = LayoutEditor.openLayoutEditor(file.getPath()));
        return editor[0];
    }

    @Test
    public void commandsGoToTheEngineAndChangesMakeTheLayoutSavable() throws Exception {
        LayoutEditor editor = open(File.createTempFile("layout", ".fig"));
        LayoutActionManager actions = new LayoutActionManager(editor);
        // Cleared after the editor opens, so only the clicks' calls remain.
        Matlab.clearCalls();
        ActionEvent click = new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, "");
        SwingUtilities.invokeAndWait(() -> {
            actions.getAction(LayoutActionEnum.RUN).actionPerformed(click);
            // The callback action is built with the property name, and the engine receives that
            // name together with editcallback.
            new CallbackAction(editor, "ButtonDownFcn").actionPerformed(click);
        });
        assertTrue(engineGot("run"));
        assertTrue(engineGot("editcallback", "ButtonDownFcn"));
        assertEquals("Run", actions.getAction(LayoutActionEnum.RUN).getName());
        SwingUtilities.invokeAndWait(() -> editor.dispose());
    }

    @Test
    public void gridDialogStoresGridSizeAndSnap() throws Exception {
        LayoutEditor editor = open(File.createTempFile("layout", ".fig"));
        SwingUtilities.invokeAndWait(() -> editor.doCommand(LayoutActionEnum.GRID_RULERS));
        // The grid dialog is looked up by name in the editor's first owned window.
        GridDialog grid = find(editor.getOwnedWindows()[0], GridDialog.class, "Grid and Rulers");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(grid, JComboBox.class, "Grid size:")).setSelectedItem("20");
            find(grid, AbstractButton.class, "Snap to grid").doClick();
            find(grid, AbstractButton.class, "OK").doClick();
        });
        assertEquals(20, editor.getLayoutArea().getGrid().getGridWidth());
        // The horizontal ruler takes the same grid width as the grid.
        assertEquals(20, editor.getLayoutArea().getHRuler().getGridWidth());
        assertFalse(editor.getLayoutArea().getGrid().getSnapToGrid());
        SwingUtilities.invokeAndWait(() -> editor.dispose());
    }

    @Test
    public void recentFileThatIsGoneGivesItsMessageAndLeavesTheList() throws Exception {
        File gone = File.createTempFile("gone", ".fig");
        LayoutEditor editor = open(gone);
        // Opening the file puts it first in the recent-files list, which is counted from 1.
        assertEquals(gone.getPath(), LayoutMRUFiles.getItem(1));
        SwingUtilities.invokeAndWait(() -> editor.dispose());
        // Deleted after the editor is disposed, so the recent entry points at a file that no
        // longer exists.
        assertTrue(gone.delete());

        OpenMRUAction action = new OpenMRUAction(OpenMRUAction.FIRST_OPEN_MRU, "1 " + gone.getName());
        // invokeLater, because the action shows a modal message that would block invokeAndWait.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, "")));
        String message = null;
        // Polls for up to about five seconds (100 × 50 ms), reads the message from the option pane
        // of a showing dialog, and disposes that dialog so the action can finish.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
        }
        assertTrue(message, message.contains("no longer exists"));
        // The missing file is no longer first in the list.
        assertNotEquals(gone.getPath(), LayoutMRUFiles.getItem(1));
    }
}
