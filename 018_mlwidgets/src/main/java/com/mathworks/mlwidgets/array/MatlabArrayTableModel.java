/*
 * Wraps a MatlabVariableData that it creates for the named variable, and fires a structure change
 * each time that data gets a new value, so views rebuild their rows and columns. A structure
 * reports zero rows and columns here, because the structure models show it. Elements that are not
 * numeric show as summary text.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.table.AbstractTableModel;

/**
 * The elements of a workspace variable as a table. A numeric array's elements can be edited; each
 * edit is sent to the engine as an assignment.
 */
public class MatlabArrayTableModel extends AbstractTableModel {

    private final MatlabVariableData fData;
    private final boolean fEditable;

    public MatlabArrayTableModel(String varName, boolean editable) {
        fData = new MatlabVariableData(varName);
        fEditable = editable;
        fData.addChangeListener(new Runnable() {
            public void run() {
                fireTableStructureChanged();
            }
        });
    }

    MatlabVariableData getMatlabVariableData() {
        return fData;
    }

    /** 0 numeric, 1 cell array, 2 structure. */
    public int getType() {
        return fData.getType();
    }

    public int getStatus() {
        return fData.getStatus();
    }

    public int getVarWidth() {
        return fData.getWidth();
    }

    public int getVarHeight() {
        return fData.getHeight();
    }

    public int getRowCount() {
        return fData.getType() == MatlabVariableData.STRUCT ? 0 : fData.getHeight();
    }

    public int getColumnCount() {
        return fData.getType() == MatlabVariableData.STRUCT ? 0 : fData.getWidth();
    }

    @Override
    public String getColumnName(int column) {
        // Column headers count from 1, so model column 0 shows as "1".
        return String.valueOf(column + 1);
    }

    public Object getValueAt(int row, int col) {
        Object value = fData.get(row, col);
        return fData.getType() == MatlabVariableData.NUMERIC ? value : MatlabVariableData.summary(value);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only a model created as editable, holding a numeric array, accepts edits.
        return fEditable && fData.getType() == MatlabVariableData.NUMERIC;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Text that does not parse as a number is ignored: no local change, no assignment and no
        // event. For example, typing 2.5 into row 0, column 1 of x runs "x(1,2) = 2.5;".
        Object number = MatlabVariableData.parse(value);
        if (number instanceof Number) {
            fData.set(row, col, number, fData.getName() + "(" + (row + 1) + "," + (col + 1) + ") = "
                    + MatlabVariableData.literal(number) + ";");
            fireTableCellUpdated(row, col);
        }
    }
}
