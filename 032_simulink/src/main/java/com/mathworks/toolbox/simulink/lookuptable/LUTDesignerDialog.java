package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.WindowConstants;

/**
 * The table designer of the lookup-table editor: one row a set of breakpoints (row data, column data,
 * further sets) and, in the modes that compute the table, a row for the table data. Each row gives how the
 * set is made (mode 0: a literal range, 1: a variable of the workspace, 2: a function expression, 3: a
 * variable name), its range, its number of points and their spacing. Apply asks the engine for the data of
 * each row; the engine answers the editor, which writes it into the data table.
 */
public class LUTDesignerDialog extends MJDialog {
    private final LUT fOwner;
    private final LUTDesignerTable fTable = new LUTDesignerTable(new LUTDesignerTableModel());
    private final MJComboBox fModeChoice = new MJComboBox(new String[] {
        LUTResourceBundle.getString("label.param"), LUTResourceBundle.getString("label.varFromWS"),
        LUTResourceBundle.getString("label.fcnExp"), LUTResourceBundle.getString("label.varName")});
    private final MJButton fApplyButton = new MJButton(LUTResourceBundle.getString("designer.apply"));
    private final MJButton fCloseButton = new MJButton(LUTResourceBundle.getString("designer.close"));
    private int fNumberOfSets = 1;

    public LUTDesignerDialog(LUT owner, String title) {
        super(owner, title, false);
        fOwner = owner;
        setName("LUTDesignerDialog");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        MJPanel modePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        modePanel.add(new MJLabel(LUTResourceBundle.getString("designer.mode")));
        modePanel.add(fModeChoice);
        fModeChoice.addActionListener(e -> setMode(fModeChoice.getSelectedIndex()));

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fApplyButton);
        buttonPanel.add(fCloseButton);
        fApplyButton.addActionListener(e -> apply());
        fCloseButton.addActionListener(e -> close());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                close();
            }
        });

        // The model tells after each edit whether a cell that Apply needs is still empty.
        fTable.getTableModel().addPropertyChangeListener(e -> {
            if ("CellEmpty".equals(e.getPropertyName())) {
                fApplyButton.setEnabled(!((Boolean) e.getNewValue()).booleanValue());
            }
        });

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(modePanel, BorderLayout.NORTH);
        getContentPane().add(new MJScrollPane(fTable), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(720, 240);
        setLocation(owner.getX() + 40, owner.getY() + 40);
    }

    /**
     * Sets the designer up for a table of the given number of dimensions (one breakpoint set each, at least
     * one), in the given mode, with the cell at (row, column) selected, and shows it.
     */
    public void initializeDialog(int numberOfDimensions, int mode, int row, int column) {
        fNumberOfSets = Math.max(1, numberOfDimensions);
        fModeChoice.setSelectedIndex(mode);
        setMode(mode);
        if (row < fTable.getRowCount() && column < fTable.getColumnCount()) {
            fTable.changeSelection(row, column, false, false);
        }
        setVisible(true);
    }

    /** Takes the range of each breakpoint set from the editor's data table as the set's minimum and maximum. */
    public void initializeInputTable(LUTTable dataTable) {
        int rows = dataTable.getRowCount();
        int cols = dataTable.getColumnCount();
        double[] rowRange = range(dataTable, 1, rows, 1, 2);
        double[] colRange = range(dataTable, 0, 1, 2, cols);
        if (rowRange != null) {
            setRange(0, rowRange);
        }
        if (colRange != null && fTable.getRowCount() > 1) {
            setRange(1, colRange);
        }
    }

    private void setRange(int row, double[] range) {
        fTable.setValueAt(String.valueOf(range[0]), row, 2);
        fTable.setValueAt(String.valueOf(range[1]), row, 3);
    }

    /** The smallest and largest number in the cells of the block, or null if none is a number. */
    private static double[] range(LUTTable table, int rowFrom, int rowTo, int colFrom, int colTo) {
        double[] range = null;
        for (int r = rowFrom; r < rowTo; r++) {
            for (int c = colFrom; c < colTo; c++) {
                try {
                    double v = Double.parseDouble(String.valueOf(table.getValueAt(r, c)));
                    range = range == null ? new double[] {v, v}
                            : new double[] {Math.min(range[0], v), Math.max(range[1], v)};
                } catch (NumberFormatException e) {
                    // a label or "--": not part of the range
                }
            }
        }
        return range;
    }

    private void setMode(int mode) {
        fTable.setDesignMode(mode);
        fTable.setTable(fNumberOfSets);
        fApplyButton.setEnabled(!fTable.hasEmptyCell());
    }

    /** What the engine's answer for a row of the designer fills: the row or column breakpoints, or the table. */
    private String dataType(int row) {
        int mode = fModeChoice.getSelectedIndex();
        if (row == fTable.getRowCount() - 1 && (mode == 1 || mode == 2)) {
            return "table";
        }
        return row == 0 ? "row" : row == 1 ? "column" : "breakpoints" + (row + 1);
    }

    /** Asks the engine for the data of each row of the designer, as the row describes it. */
    private void apply() {
        if (fTable.isEditing()) {
            fTable.getCellEditor().stopCellEditing();
        }
        if (fTable.hasEmptyCell()) {
            return;
        }
        for (int row = 0; row < fTable.getRowCount(); row++) {
            Object[] args = new Object[fTable.getColumnCount() + 2];
            args[0] = "java_event";
            args[1] = "doDesignTable";
            args[2] = dataType(row);
            for (int col = 1; col < fTable.getColumnCount(); col++) {
                Object value = fTable.getValueAt(row, col);
                args[col + 2] = value == null ? "" : value.toString();
            }
            LUTUtility.runMatlabCommand("sltbledit", args, 1, fOwner);
        }
    }

    private void close() {
        if (fTable.isEditing()) {
            fTable.getCellEditor().cancelCellEditing();
        }
        dispose();
        fOwner.setDesignerDialog(null);
    }
}
