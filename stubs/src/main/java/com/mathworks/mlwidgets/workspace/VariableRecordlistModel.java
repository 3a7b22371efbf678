// Stand-in for the maker's desktop widget library VariableRecordlistModel: a list of variables, one record a
// variable with the fields name, size, bytes and class, shown as a table (a record a row, a field a column). A
// subclass may move the fields by overriding their index methods; the names and classes follow them. A model
// that is also an IRecordEditor has the cells of its editable fields editable.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import javax.swing.table.AbstractTableModel;

public abstract class VariableRecordlistModel extends AbstractTableModel {
    protected int NAME() {
        return 0;
    }

    protected int SIZE() {
        return 1;
    }

    protected int BYTES() {
        return 2;
    }

    protected int CLASS() {
        return 3;
    }

    public abstract int getRecordCount();

    public abstract int getFieldCount();

    public String getFieldName(int field) {
        return field == NAME() ? "Name" : field == SIZE() ? "Size" : field == BYTES() ? "Bytes" : field == CLASS() ? "Class" : "";
    }

    public Class getFieldClass(int field) {
        return field == BYTES() ? Long.class : String.class;
    }

    /** Tells the views that the records changed. */
    protected void fireRecordlistModelEvent(RecordlistModelEvent event) {
        fireTableDataChanged();
    }

    public int getRowCount() {
        return getRecordCount();
    }

    public int getColumnCount() {
        return getFieldCount();
    }

    public String getColumnName(int column) {
        return getFieldName(column);
    }

    public Class<?> getColumnClass(int column) {
        return getFieldClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return this instanceof IRecordEditor && ((IRecordEditor) this).areRecordsEditable(new int[] {row}, column);
    }
}
