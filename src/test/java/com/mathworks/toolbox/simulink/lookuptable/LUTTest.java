/*
 * Exercises the lookup table editor without scripted answers. Its events reach the engine as
 * sltbledit java_event calls, which engineEvents reads back, while a LUTListener collects the
 * event types. The first test loads a two-by-two table, edits cells, rejects text that is not a
 * number, adds a row, plots, and edits the block type list. The second opens the block types
 * dialog modally and checks that Cancel keeps the saved list. The third uses load and tool to
 * check that removing a row or a column shrinks only its own dimension.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.tip;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Edits a two-dimensional table that the engine sends into the editor, plots it and picks the block
 * types, with a test standing in for the engine's listener of the editor's events.
 */
public class LUTTest {

    /** The events sent to the engine's sltbledit, each with its arguments. */
    private static String engineEvents() {
        // Each java_event call becomes one string of its arguments after the first,
        // space-separated, e.g. "doPlotUpdate 1 2". The list's toString brackets the strings and
        // separates them with commas.
        List<String> sent = new ArrayList<String>();
        for (Matlab.Call call : fevals("sltbledit", "java_event")) {
            StringBuilder event = new StringBuilder();
            for (Object arg : call.args.subList(1, call.args.size())) event.append(event.length() > 0 ? " " : "").append(arg);
            sent.add(event.toString());
        }
        return sent.toString();
    }

    @Test
    public void tableEditsPlotsAndBlockTypesGoToTheEngine() {
        List<String> events = new ArrayList<String>();
        LUT lut = edt(() -> new LUT());
        edt(() -> {
            lut.addLUTListener(e -> events.add(e.type));
            // Column 0 holds row labels and column 1 the row breakpoints, with "--" in the corner.
            // Row 0 holds the column breakpoints "1" and "2", and the data 10 to 40 fills rows
            // 1-2, columns 2-3.
            LUTDefaultTableModel model = new LUTDefaultTableModel(new Object[][] {
                {"", "--", "1", "2"}, {"1", "0.5", "10", "20"}, {"2", "0.7", "30", "40"}}, new Object[] {"", "", "1", "2"});
            model.setModelMode(LUTDefaultTableModel.TWO_DIMENSIONAL_MODEL_MODE);
            model.setBreakPointEditable(true, true);
            lut.getDataTable().setLUTTableModel(model);
            LUTDimensionSelectorTableModel dims = new LUTDimensionSelectorTableModel(2, 3);
            // Two data rows by two data columns, matching the table above.
            dims.initializeModel(new int[] {2, 2});
            lut.getDimSelTable().setLUTTableModel(dims);
            lut.getDataTable().setUpdatePlot(true);
            lut.updateToolbarStates(true);
        });
        JTable table = lut.getDataTable();
        waitUntil(() -> table.getRowCount() == 3);

        // A data cell gives doTablePropertyChange and then doPlotUpdate with its row and column (1
        // 2). The breakpoint cell on the next line gives doPlotUpdate 1 1.
        edt(() -> table.setValueAt("15", 1, 2));
        edt(() -> table.setValueAt("0.6", 1, 1));
        // invokeLater rather than edt leaves the test thread free to find and close the modal
        // message the rejection brings up. "ten" is refused, the cell keeps 40, and no event is
        // sent.
        SwingUtilities.invokeLater(() -> table.setValueAt("ten", 2, 3));
        Window message = window("Message");
        assertTrue(find(javax.swing.JLabel.class, l -> "The value must be a number.".equals(l.getText())).isShowing());
        click(button(message, "OK"));
        assertEquals(Arrays.asList("15", "0.6", "40"),
                edt(() -> Arrays.asList(table.getValueAt(1, 2), table.getValueAt(1, 1), table.getValueAt(2, 3))));
        assertEquals("[doTablePropertyChange, doPlotUpdate 1 2, doTablePropertyChange, doPlotUpdate 1 1]", engineEvents());
        // a row added below the next-to-last row: the row labels keep their order, the new one last
        edt(() -> table.setRowSelectionInterval(1, 1));
        click(tip("Add a row"));
        // The added row is labelled "(3)" and comes after the existing labels 1 and 2.
        assertEquals(Arrays.asList("", "1", "2", "(3)"), edt(() -> Arrays.asList(table.getValueAt(0, 0),
                table.getValueAt(1, 0), table.getValueAt(2, 0), table.getValueAt(3, 0))));

        click(lut.getMenuLinearPlot());
        click(lut.getMenuMeshPlot());
        // The two menu items reach the listener as doPlot and then doMesh.
        assertEquals(Arrays.asList("doPlot", "doMesh"), events.subList(events.size() - 2, events.size()));

        click(lut.getMenuPref());
        Window pref = window("Lookup Table Block Types");
        click(button(pref, "Add"));
        JTable types = named(pref, JTable.class, "BlockListTable");
        // Add puts a row at index 0 of the block list, whose columns 1 and 2 are filled here.
        edt(() -> { types.setValueAt("Lookup2D", 0, 1); types.setValueAt("Table", 0, 2); });
        // OK copies the list into the editor, clears the default flag, and sends
        // doUpdateBlksListPrefAppdata as the last event.
        click(button(pref, "OK"));
        assertEquals("Lookup2D", lut.getBlksListPrefData()[0][1]);
        assertFalse(lut.isDefaultBlksListPrefUsed());
        assertTrue(engineEvents().endsWith("doUpdateBlksListPrefAppdata]"));
    }

    @Test
    public void aModalBlockTypesDialogTakesItsButtons() {
        LUT lut = edt(() -> new LUT());
        // getBlksListPrefData must still read Lookup2D after Cancel, not the Lookup row passed
        // with true.
        lut.setBlksListPrefData(new Object[][] {{"1", "Lookup2D", "Table", "", "", "", ""}});
        lut.setBlksListPrefData(new Object[][] {{"1", "Lookup", "Table", "", "", "", ""}}, true);
        lut.setUseDefaultBlksListPref(false);
        // Built on the event thread without waiting, so a modal show cannot hold the test thread.
        SwingUtilities.invokeLater(() -> new LUTBlockPrefDialog(lut, "Modal Block Types", true));
        Window pref = window("Modal Block Types");
        try {
            JTable types = named(pref, JTable.class, "BlockListTable");
            int rows = edt(types::getRowCount);
            click(button(pref, "Add"));
            assertEquals(rows + 1, (int) edt(types::getRowCount));
            // the defaults ticked, then Cancel: the saved list and choice stay
            click(find(javax.swing.JCheckBox.class, c -> SwingUtilities.isDescendingFrom(c, pref)));
            click(button(pref, "Cancel"));
            assertFalse(edt(pref::isShowing));
            assertEquals("Lookup2D", lut.getBlksListPrefData()[0][1]);
            assertFalse(lut.isDefaultBlksListPrefUsed());
        } finally {
            // Both are disposed even after a failed assert, so no modal dialog is left to block
            // later tests.
            edt(() -> { pref.dispose(); lut.dispose(); });
        }
    }

    @Test
    public void removedRowsAndColumnsShrinkTheirOwnDimension() {
        LUT lut = edt(() -> new LUT());
        try {
            // one column of data: a removed row shrinks the rows' dimension
            LUTDimensionSelectorTableModel dims = load(lut, new Object[][] {{"", "--", "1"}, {"1", "1", "10"}, {"2", "2", "20"}, {"3", "3", "30"}});
            edt(() -> lut.getDataTable().setRowSelectionInterval(1, 1));
            click(tool(lut, "Remove the selected rows"));
            // Dimensions start at [3, 1]. Removing one of the three data rows gives [2, 1].
            assertEquals("[2, 1]", edt(() -> Arrays.asList(dims.getValueAt(0, 1), dims.getValueAt(0, 2)).toString()));
            // one row of data: a removed column shrinks the columns' dimension
            LUTDimensionSelectorTableModel row = load(lut, new Object[][] {{"", "--", "1", "2", "3"}, {"1", "1", "10", "20", "30"}});
            edt(() -> lut.getDataTable().setColumnSelectionInterval(2, 2));
            click(tool(lut, "Remove the selected columns"));
            // Removing that column gives [1, 2], with the row dimension untouched.
            assertEquals("[1, 2]", edt(() -> Arrays.asList(row.getValueAt(0, 1), row.getValueAt(0, 2)).toString()));
        } finally {
            edt(lut::dispose);
            // settle and clearCalls after dispose keep the events of this test out of later fevals
            // counts.
            settle();
            Matlab.clearCalls();
        }
    }

    /** Loads a writable two-dimensional table (breakpoints in row 0 and column 1) with its dimensions. */
    private static LUTDimensionSelectorTableModel load(LUT lut, Object[][] cells) {
        LUTDimensionSelectorTableModel dims = new LUTDimensionSelectorTableModel(2, 3);
        edt(() -> {
            LUTDefaultTableModel model = new LUTDefaultTableModel(cells, cells[0]);
            model.setModelMode(LUTDefaultTableModel.TWO_DIMENSIONAL_MODEL_MODE);
            lut.getDataTable().setLUTTableModel(model);
            // Rows minus the breakpoint row, columns minus the label and breakpoint columns.
            // Example: the 4-by-3 table gives [3, 1].
            dims.initializeModel(new int[] {cells.length - 1, cells[0].length - 2});
            lut.getDimSelTable().setLUTTableModel(dims);
        });
        return dims;
    }

    /** The editor's tool button with this tool tip. */
    private static javax.swing.AbstractButton tool(LUT lut, String tip) {
        // Requires the exact tool tip on a button inside this editor, so same-tipped buttons in
        // other open windows are skipped.
        return find(javax.swing.AbstractButton.class, b -> SwingUtilities.isDescendingFrom(b, lut) && tip.equals(b.getToolTipText()));
    }
}
