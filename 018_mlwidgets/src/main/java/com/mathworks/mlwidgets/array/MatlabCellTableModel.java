/*
 * Shows a shared MatlabVariableData as a cell array; while the data holds any other type, it
 * reports no rows or columns. Each new value fires a structure change. Only elements that are
 * numbers or text can be edited.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.table.AbstractTableModel;

/**
 * The elements of a cell array as a table. A number or text typed into a cell replaces that
 * element, here and, as an assignment, in the engine.
 */
class MatlabCellTableModel extends AbstractTableModel {

    private final MatlabVariableData fData;

    MatlabCellTableModel(MatlabVariableData data) {
        fData = data;
        fData.addChangeListener(new Runnable() {
            public void run() {
                fireTableStructureChanged();
            }
        });
    }

    public int getRowCount() {
        return fData.getType() == MatlabVariableData.CELL ? fData.getHeight() : 0;
    }

    public int getColumnCount() {
        return fData.getType() == MatlabVariableData.CELL ? fData.getWidth() : 0;
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(column + 1);
    }

    public Object getValueAt(int row, int col) {
        return MatlabVariableData.summary(fData.get(row, col));
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        Object value = fData.get(row, col);
        return value instanceof Number || value instanceof String;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Unlike the numeric model, text that is not a number is kept as text. For example, typing
        // it's into row 0, column 0 of c runs "c{1,1} = 'it''s';".
        Object element = MatlabVariableData.parse(value);
        fData.set(row, col, element, fData.getName() + "{" + (row + 1) + "," + (col + 1) + "} = "
                + MatlabVariableData.literal(element) + ";");
        fireTableCellUpdated(row, col);
    }
}
