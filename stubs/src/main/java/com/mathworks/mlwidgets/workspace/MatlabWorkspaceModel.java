// Stand-in for the workspace browser's model of the engine's variables, one record a variable with the columns
// name, value, size, bytes and class. The engine stand-in keeps no workspace, so this model holds no records.
package com.mathworks.mlwidgets.workspace;

import javax.swing.table.AbstractTableModel;

public class MatlabWorkspaceModel extends AbstractTableModel {

    public MatlabWorkspaceModel() {
    }

    public int getRecordCount() {
        return 0;
    }

    public int getRowCount() {
        return getRecordCount();
    }

    public int getColumnCount() {
        return 5;
    }

    public Object getValueAt(int row, int column) {
        throw new IndexOutOfBoundsException("no workspace variable at row " + row);
    }
}
