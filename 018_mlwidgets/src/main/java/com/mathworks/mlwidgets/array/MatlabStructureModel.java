package com.mathworks.mlwidgets.array;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The fields of a structure as a table of field names and values. A number or text typed as a
 * value replaces that field, here and, as an assignment, in the engine.
 */
class MatlabStructureModel extends AbstractTableModel {

    private final MatlabVariableData fData;
    private List<String> fFields = new ArrayList<String>();

    MatlabStructureModel(String varName) {
        fData = new MatlabVariableData(varName);
        fData.addChangeListener(new Runnable() {
            public void run() {
                updateData();
            }
        });
    }

    /** Reads the field names again. */
    void updateData() {
        Map<String, Object> fields = fData.getFields();
        fFields = fields == null ? new ArrayList<String>() : new ArrayList<String>(fields.keySet());
        fireTableDataChanged();
    }

    public int getRowCount() {
        return fFields.size();
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? ArrayUtils.getResource("column.field") : ArrayUtils.getResource("column.value");
    }

    public Object getValueAt(int row, int col) {
        String field = fFields.get(row);
        return col == 0 ? field : MatlabVariableData.summary(fData.getFields().get(field));
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        Object value = fData.getFields().get(fFields.get(row));
        return col == 1 && (value instanceof Number || value instanceof String);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        String field = fFields.get(row);
        Object element = MatlabVariableData.parse(value);
        fData.setField(field, element, fData.getName() + "." + field + " = " + MatlabVariableData.literal(element) + ";");
        fireTableCellUpdated(row, col);
    }
}
