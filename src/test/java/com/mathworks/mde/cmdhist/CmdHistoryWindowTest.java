/*
 * Starts the desktop and tests its Command History window through the JTree inside it. The first
 * test runs a command, double-clicks its row and checks that the engine got that one command
 * again. The second uses the row's popup menu to delete to a selection, confirms the dialog, and
 * compares the tree's nodes with the history's commands. settle alternates waits on the engine and
 * the event thread, because work on one can queue work on the other.
 */
package com.mathworks.mde.cmdhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Command History window of the started desktop: commands run at the prompt appear and run again. */
public class CmdHistoryWindowTest {

    @BeforeClass
    public static void start() throws Exception {
        // Private preferences must be in place before the desktop reads them.
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        settle();
    }

    /**
     * Three rounds, each waiting for the engine, sleeping 100 ms, and flushing the event thread.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Matlab.waitForEngine();
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /**
     * Depth-first: returns the first JTree found under root.
     */
    private static JTree findTree(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JTree) {
                return (JTree) c;
            }
            if (c instanceof Container) {
                JTree found = findTree((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only visible rows are searched, matching a node when its user object's string equals the
     * command.
     */
    private static TreePath find(JTree tree, String command) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (command.equals(String.valueOf(node))) {
                return path;
            }
        }
        return null;
    }

    @Test
    public void commandRunAtThePromptAppearsAndRunsAgain() throws Exception {
        // The command reaches the tree only after the engine and event thread have finished.
        MLExecuteServices.executeCommand("b = 7");
        settle();
        JTree tree = findTree(CmdHistoryWindow.getInstance());
        TreePath path = find(tree, "b = 7");
        assertNotNull(path);

        // Clears the calls, so only the rerun is counted.
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionPath(path);
            java.awt.Rectangle r = tree.getPathBounds(path);
            // A button-1 release with click count 2, two pixels inside the row, is taken as a
            // double-click.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK,
                r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        settle();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command);
        }
        // The rerun sent exactly one command, with a trailing newline.
        assertEquals(List.of("b = 7\n"), commands);
    }

    @Test
    public void deleteToSelectionLeavesHistoryAndTreeAlike() throws Exception {
        CmdHistory history = CmdHistory.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            // The history is changed on the event thread, where the tree is updated.
            history.removeAll();
            history.add("p = 1");
            history.add("q = 2");
            history.add("r = 3");
        });
        JTree tree = findTree(CmdHistoryWindow.getInstance());
        JMenuItem[] deleteTo = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            // The window must be showing before a popup can appear over its tree.
            MLDesktop.getInstance().showCommandHistory();
            SwingUtilities.getWindowAncestor(tree).setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = find(tree, "q = 2");
            tree.setSelectionPath(path);
            java.awt.Rectangle r = tree.getPathBounds(path);
            // A button-3 press with the popup flag set opens the context menu. The first element
            // of the selected menu path is that menu.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
                if ("Delete to Selection".equals(((JMenuItem) e).getText())) {
                    deleteTo[0] = (JMenuItem) e;
                }
            }
        });
        // invokeLater, not invokeAndWait: the click opens a confirmation dialog that would block.
        // pressDialogButton then waits for it and presses Yes.
        SwingUtilities.invokeLater(deleteTo[0]::doClick);
        MdeTestSupport.pressDialogButton("Yes");
        settle();

        List<Object> shown = new ArrayList<Object>();
        // In preorder, index 0 is the root. Index 1 is a node the history also lists first, and
        // the commands follow it.
        for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration())) {
            shown.add(((DefaultMutableTreeNode) node).getUserObject());
        }
        // Deleting to the selection removed "p = 1" and kept "q = 2" and "r = 3".
        assertEquals(List.of("q = 2", "r = 3"), shown.subList(2, shown.size()));
        // Every node after the root matches the history's commands in order.
        assertEquals(shown.subList(1, shown.size()), new ArrayList<Object>(history.getHistoryCommands()));
    }
}
