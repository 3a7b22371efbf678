// Stand-in for the workspace browser's model of the engine's variables, one record a variable with the columns
// name, value, size, bytes, class, min and max. The engine stand-in keeps no workspace, so this model holds no
// records; a browser that registers its interests asks the engine for the variables ("whos").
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
        return getFieldCount();
    }

    public int getFieldCount() {
        return FIELDS.length;
    }

    public String getColumnName(int column) {
        return FIELDS[column];
    }

    private static final String[] FIELDS = {"Name", "Value", "Size", "Bytes", "Class", "Min", "Max"};

    public int NAME() {
        return 0;
    }

    public int VALUE() {
        return 1;
    }

    public int MIN() {
        return 5;
    }

    public int MAX() {
        return 6;
    }

    /** Asks the engine for the variables of the current workspace; its empty answer leaves no records. */
    public void refresh() {
        new com.mathworks.jmi.Matlab().feval("whos", new Object[0], 1, (com.mathworks.jmi.CompletionObserver) null);
    }

    /** A browser that opens asks for the current variables. */
    public void registerInterests() {
        refresh();
    }

    /** The stand-in engine sends no workspace changes, so there is nothing to stop listening to. */
    public void unregisterInterests() {
    }

    public Object getValueAt(int row, int column) {
        throw new IndexOutOfBoundsException("no workspace variable at row " + row);
    }
}
