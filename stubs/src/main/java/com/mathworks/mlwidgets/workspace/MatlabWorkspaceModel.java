// Stand-in for the workspace browser's model of the engine's variables, one record a variable with the columns
// name, value, size, bytes, class, min and max. A browser that registers its interests asks the engine for the
// variables ("whos"); the records are those of the engine's last answer (rows of those columns), shared by all
// models as the workspace is. The engine stand-in keeps no workspace, so unless a test or an example plays the
// engine's answer there are none.
package com.mathworks.mlwidgets.workspace;

import javax.swing.table.AbstractTableModel;

public class MatlabWorkspaceModel extends AbstractTableModel {

    public MatlabWorkspaceModel() {
    }

    private static volatile Object[][] sRecords = new Object[0][];

    public int getRecordCount() {
        return sRecords.length;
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

    public String getFieldName(int field) {
        return FIELDS[field];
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

    /** Asks the engine for the variables of the current workspace and takes its answer's rows as the records. */
    public void refresh() {
        new com.mathworks.jmi.Matlab().feval("whos", new Object[0], 1, (com.mathworks.jmi.CompletionObserver) (status, result) -> {
            if (result instanceof Object[][]) {
                sRecords = (Object[][]) result;
                javax.swing.SwingUtilities.invokeLater(this::fireTableDataChanged);
            }
        });
    }

    /** A browser that opens asks for the current variables. */
    public void registerInterests() {
        refresh();
    }

    /** The stand-in engine sends no workspace changes, so there is nothing to stop listening to. */
    public void unregisterInterests() {
    }

    public Object getValueAt(int row, int column) {
        return sRecords[row][column];
    }
}
