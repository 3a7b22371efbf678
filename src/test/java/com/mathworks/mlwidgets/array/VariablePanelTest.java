/*
 * Opens variable panels on values it hands to the engine callbacks itself. Each test checks which
 * panel is shown, what its table displays and which assignment an edit sends. open answers each
 * getVariableData request recorded for the name with the given value. shownCard picks the visible
 * child, table finds the first JTable below it, and cells renders the rows as text. lastAssignment
 * reads the latest evalNoOutput command, so each edit is checked through the command it produced.
 */
package com.mathworks.mlwidgets.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class VariablePanelTest {

    /**
     * Drains the event thread, waits for the engine, then drains again for work that the engine's
     * answers queued.
     */
    private static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Opens a panel on the variable and answers the engine's requests for it with the value. */
    private static VariablePanel open(String name, Object value) throws Exception {
        final VariablePanel[] panel = new VariablePanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new VariablePanel(name));
        // Two rounds, so a request made after the first answer is also answered. Each callback is
        // cleared once answered, so the second round skips it.
        for (int round = 0; round < 2; round++) {
            settle();
            for (Matlab.Call c : Matlab.calls()) {
                if (c.command.equals("getVariableData") && c.args.get(0).equals(name) && c.callback != null) {
                    ((CompletionObserver) c.callback).completed(0, value);
                    c.callback = null;
                }
            }
        }
        settle();
        return panel[0];
    }

    /**
     * Returns the first visible child, or null when none is visible.
     */
    private static Component shownCard(VariablePanel panel) {
        for (Component c : panel.getComponents()) {
            if (c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    private static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable t = table((Container) child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Doubles are formatted by the table itself and other values by String.valueOf. Cells are
     * joined with spaces and rows print as a list, so {{1, 2.5}, {3, 4}} gives [1 2.5000, 3 4].
     */
    private static String cells(JTable t) {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < t.getRowCount(); r++) {
            List<String> row = new ArrayList<String>();
            for (int c = 0; c < t.getColumnCount(); c++) {
                Object v = t.getValueAt(r, c);
                row.add(v instanceof Double ? ((ArrayTable) t).format(v) : String.valueOf(v));
            }
            rows.add(String.join(" ", row));
        }
        return rows.toString();
    }

    /**
     * Keeps overwriting, so the result is the last evalNoOutput command recorded, or null if there
     * is none.
     */
    private static String lastAssignment() {
        String found = null;
        for (Matlab.Call c : Matlab.calls()) {
            if (c.kind.equals("evalNoOutput")) {
                found = c.command;
            }
        }
        return found;
    }

    @Test
    public void showsANumericArrayAndSendsAnEditedElementToTheEngine() throws Exception {
        VariablePanel panel = open("x", new double[][] {{1, 2.5}, {3, 4}});
        final JTable t = table((Container) shownCard(panel));
        assertTrue(shownCard(panel) instanceof ArrayPanel);
        assertEquals("[1 2.5000, 3 4]", cells(t));
        // Row 0, column 1 becomes the one-based subscript (1,2) in the sent assignment.
        SwingUtilities.invokeAndWait(() -> t.setValueAt("7", 0, 1));
        assertEquals("x(1,2) = 7;", lastAssignment());
        assertEquals("[1 7, 3 4]", cells(t));
    }

    @Test
    public void aWholeNumberBeyondTheLongRangeIsSentAsTyped() throws Exception {
        VariablePanel panel = open("big", new double[][] {{1}});
        final JTable t = table((Container) shownCard(panel));
        SwingUtilities.invokeAndWait(() -> t.setValueAt("1e20", 0, 0));
        // 1e20 is beyond the long range, so it is sent in its Double.toString form, 1.0E20.
        assertEquals("big(1,1) = 1.0E20;", lastAssignment());
    }

    @Test
    public void showsACellArrayAndEditsACell() throws Exception {
        VariablePanel panel = open("c", new Object[][] {{1.0, "abc"}, {new double[][] {{1, 2, 3}}, new Object[1][2]}});
        assertTrue(shownCard(panel) instanceof CellPanel);
        final JTable t = table((Container) shownCard(panel));
        // Nested values show as size and class: a 1x3 double array and a 1x2 cell array. The cell
        // holding the nested double array is not editable.
        assertEquals("[1 abc, <1x3 double> <1x2 cell>]", cells(t));
        assertEquals(false, t.isCellEditable(1, 0));
        SwingUtilities.invokeAndWait(() -> t.setValueAt("it's", 0, 1));
        // The single quote in the text is doubled inside the quoted literal.
        assertEquals("c{1,2} = 'it''s';", lastAssignment());
        assertEquals("[1 it's, <1x3 double> <1x2 cell>]", cells(t));
    }

    @Test
    public void showsAStructureByFieldAndEditsAField() throws Exception {
        // A LinkedHashMap keeps the field order, which becomes the row order. The empty map shows
        // as a 1x1 struct.
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        s.put("a", 1.0);
        s.put("name", "n");
        s.put("inner", new LinkedHashMap<String, Object>());
        VariablePanel panel = open("s", s);
        assertTrue(shownCard(panel) instanceof StructurePanel);
        final JTable t = table((Container) shownCard(panel));
        assertEquals("[a 1, name n, inner <1x1 struct>]", cells(t));
        SwingUtilities.invokeAndWait(() -> t.setValueAt("5", 0, 1));
        assertEquals("s.a = 5;", lastAssignment());

        // the tool bar's Go Up opens the variable that holds this one
        final javax.swing.AbstractButton[] up = new javax.swing.AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            // A tool bar for s.inner, whose Go Up button is found by its action's name and must
            // open s.
            VariableToolBar bar = new VariableToolBar(panel.getActionProvider(), "s.inner");
            for (Component c : bar.getComponents()) {
                if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getAction() != null && "Go Up".equals(((javax.swing.AbstractButton) c).getAction().getValue(javax.swing.Action.NAME))) {
                    up[0] = (javax.swing.AbstractButton) c;
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> up[0].doClick());
        assertEquals("openvar('s')", Matlab.calls().get(Matlab.calls().size() - 1).command);
    }

    @Test
    public void aVariableTheEngineDoesNotKnowIsReported() throws Exception {
        // A null answer stands for an unknown variable, which UnsupportedClassPanel reports with a
        // message naming it.
        VariablePanel panel = open("nothere", null);
        Component card = shownCard(panel);
        assertTrue(card instanceof UnsupportedClassPanel);
        assertEquals("There is no variable named nothere.", ((JLabel) ((Container) card).getComponent(0)).getText());
    }
}
