/*
 * Opens a truth table editor for chart 42 before each case, closes it after each case, and reads
 * the truth_table_man requests it sends through "sf". The cases cover the following: table edits
 * with undo and redo, the toolbar and menu jobs, a lock and unlock that both arrive while the
 * event thread is busy, and how a decision cell takes a space. Every click goes through the event
 * thread and is followed by a flush, so the requests it queues are recorded before they are read.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The truth table editor as the engine opens it, with two conditions over three decisions and three
 * actions; its requests are read from the engine stand-in's record.
 */
public class TruthTableEditorTest {
    /**
     * Each condition row holds a description, the condition and one cell per decision column. The
     * last row holds the action that each decision runs.
     */
    static final String[][] CONDITIONS = {
        {"too fast", "speed > limit", "T", "F", "-"},
        {"braking", "brake == 1", "-", "T", "F"},
        {"", "Actions", "A1", "A2", "A3"}};
    /**
     * Each action row holds a description and its code, prefixed with the label used in the
     * decision row.
     */
    static final String[][] ACTIONS = {
        {"slow down", "A1: throttle = throttle - 1;"},
        {"stop", "A2: throttle = 0;"},
        {"keep going", "A3: throttle = throttle;"}};

    private TruthTableWindow editor;

    @BeforeClass
    public static void preferences() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Before
    public void open() throws Exception {
        // The editor is built on the event thread. The record is cleared once the editor shows its
        // title, so the requests made while opening are not counted.
        SwingUtilities.invokeAndWait(() -> editor = new TruthTableWindow(42, "cruise/Controller/decide", CONDITIONS, ACTIONS));
        MdeTestSupport.until(() -> editor.isShowing() && editor.getTitle().equals("cruise/Controller/decide"));
        Matlab.clearCalls();
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(editor::closeEditor);
    }

    @Test
    public void tablesShowTheRowsGivenAndEachEditReachesTheEngine() throws Exception {
        assertArrayEquals(CONDITIONS, editor.getPredicateTableStringArray());
        assertArrayEquals(ACTIONS, editor.getActionTableStringArray());
        assertEquals(3, editor.getPredicateTableHandle().getRowCount());
        assertEquals(3, editor.getActionTableHandle().getRowCount());

        // a condition typed into the first row's condition cell
        SwingUtilities.invokeAndWait(() -> editor.getPredicateTableHandle().setValueAt("speed > max", 0, 1));
        // Adding a row, adding a column, selecting row 1 and deleting it give the four requests
        // below, in this order, after the cell edit.
        click("addRowButton");
        click("addColumnButton");
        SwingUtilities.invokeAndWait(() -> editor.getPredicateTableEditor().rowSelected(1));
        click("delMenuItem");
        assertEquals(Arrays.asList("update_data [42, cell, 0, 0, 1, speed > max]", "update_data [42, add, 0, 0, 2, null]",
            "update_data [42, add, 0, 1, 5, null]", "update_data [42, delete, 0, 0, 1]"), requests());
        // getPredicateTableCellValue indexes differently from setValueAt: the cell set at (0, 1)
        // reads back at (1, 2).
        assertEquals("speed > max", editor.getPredicateTableCellValue(1, 2));
        assertEquals(3, editor.getPredicateTableHandle().getRowCount());

        Matlab.clearCalls();
        // Undo brings back the deleted row, with braking again at (2, 1), and redo deletes it
        // again. Both reach the engine: the undo as an add whose later arguments are not checked,
        // and the redo as the same delete.
        click("undoButton");
        assertEquals(4, editor.getPredicateTableHandle().getRowCount());
        assertEquals("braking", editor.getPredicateTableCellValue(2, 1));
        click("redoButton");
        assertEquals(3, editor.getPredicateTableHandle().getRowCount());
        assertEquals(2, requests().size());
        assertTrue(requests().get(0), requests().get(0).startsWith("update_data [42, add, 0, 0, 1"));
        assertEquals("update_data [42, delete, 0, 0, 1]", requests().get(1));

        // the action table has no decision columns: appending one there does nothing
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> editor.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION));
        // The button is clicked directly instead of through click(), which would first assert that
        // it is enabled.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(editor, "addColumnButton")).doClick());
        // Six columns means five at the start plus the one added earlier, so nothing was appended.
        assertEquals(6, editor.getPredicateTableStringArray()[0].length);
        assertTrue(requests().isEmpty());
    }

    @Test
    public void generateExportPrintLanguageAndDiagnosticsReachTheEngine() throws Exception {
        click("generateButton");
        click("exportAsHtmlMenuItem");
        click("printButton");
        click("langEmMenuItem");
        // the language already chosen is not sent again
        click("langEmMenuItem");
        // Each diagnostic item sends its kind, underspec or overspec, with a numeric level.
        click("underSpecifiedWarningMenuItem");
        click("overSpecifiedNoneMenuItem");
        assertEquals(Arrays.asList("compile [42, 1]", "export_as_html [42]", "print [42]", "update_data [42, language, 1]",
            "update_data [42, diagnostic, underspec, 1]", "update_data [42, diagnostic, overspec, 2]"), requests());
        assertEquals(TruthTableEditor.LANG_EM, editor.getLanguage());
    }

    @Test
    public void anUnlockSentBeforeTheLockRanLeavesTheEditorUnlocked() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // The queued task blocks the event thread on the latch, so both lock calls are made before
        // any work they queue can run.
        SwingUtilities.invokeLater(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        // the engine locks the editor and unlocks it again while the event thread is still busy
        editor.lock(true);
        editor.lock(false);
        busy.countDown();
        // click() asserts that the generate button is enabled, so the editor has to have been left
        // unlocked.
        click("generateButton");
        assertEquals(Arrays.asList("compile [42, 1]"), requests());
    }

    @Test
    public void aSpaceInAnEmptyDecisionCellGivesT() throws Exception {
        TrueFalseDocument cell = new TrueFalseDocument();
        cell.insertString(0, " ", null);
        assertEquals("T", cell.getText(0, cell.getLength()));
    }

    /** The editor's truth_table_man requests to the engine, as "command [arguments]". */
    private static List<String> requests() throws Exception {
        // An empty invokeAndWait runs the event-thread work queued so far, so requests sent from
        // it are recorded before they are read. Only "sf" calls whose second argument is
        // truth_table_man are kept, formatted as argument 2 followed by the list of the remaining
        // arguments.
        SwingUtilities.invokeAndWait(() -> { });
        List<String> requests = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals("sf") && "truth_table_man".equals(call.args.get(1))) {
                requests.add(call.args.get(2) + " " + call.args.subList(3, call.args.size()));
            }
        }
        return requests;
    }

    /**
     * Looks the button up and clicks it on the event thread, failing if it is disabled. The second
     * invokeAndWait then runs whatever the click queued.
     */
    private void click(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton button = (AbstractButton) named(editor, name);
            assertTrue(name + " enabled", button.isEnabled());
            button.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The component of that name, in the window or its menus. */
    private static Component named(Container root, String name) {
        // Searches depth-first in component order and returns the first match, or null if none. A
        // JMenu's items are not among its components, so getMenuComponents is searched as well.
        List<Component> children = new ArrayList<Component>(Arrays.asList(root.getComponents()));
        if (root instanceof JMenu) {
            children.addAll(Arrays.asList(((JMenu) root).getMenuComponents()));
        }
        for (Component c : children) {
            Component found = name.equals(c.getName()) ? c : c instanceof Container ? named((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
