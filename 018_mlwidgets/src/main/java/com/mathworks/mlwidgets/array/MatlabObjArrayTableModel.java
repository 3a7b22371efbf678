/*
 * Shows a shared MatlabVariableData read-only, sizing the table by the data's height and width and
 * firing a structure change each time the data gets a new value.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.table.AbstractTableModel;

/**
 * The elements of a structure array as a table; each shows by its size and class.
 */
class MatlabObjArrayTableModel extends AbstractTableModel {

    private final MatlabVariableData fData;

    MatlabObjArrayTableModel(MatlabVariableData data) {
        fData = data;
        fData.addChangeListener(new Runnable() {
            public void run() {
                fireTableStructureChanged();
            }
        });
    }

    public int getRowCount() {
        return fData.getHeight();
    }

    public int getColumnCount() {
        return fData.getWidth();
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(column + 1);
    }

    public Object getValueAt(int row, int col) {
        // Numbers and text show as written; nested arrays show by size and class, such as <2x3
        // double>.
        return MatlabVariableData.summary(fData.get(row, col));
    }
}
