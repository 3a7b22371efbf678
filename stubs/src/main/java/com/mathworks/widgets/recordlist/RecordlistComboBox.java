// Stand-in for the maker's record list combo box: lists the names (column 0) of the records of a table model
// whose column values pass every filter set on it; when editable its editor is an MJTextField.
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTextField;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.TableModel;

public class RecordlistComboBox extends MJComboBox<Object> {
    private final TableModel fRecords;
    private final Map<Integer, IRecordFilter> fFilters = new HashMap<Integer, IRecordFilter>();

    public RecordlistComboBox(TableModel records) {
        fRecords = records;
        setEditor(new BasicComboBoxEditor() {
            protected javax.swing.JTextField createEditorComponent() {
                MJTextField field = new MJTextField("", 9);
                field.setBorder(null);
                return field;
            }
        });
        refresh();
    }

    /** Keeps only the records whose value in the given column the filter accepts. */
    public void setFilter(IRecordFilter filter, int column) {
        fFilters.put(column, filter);
        refresh();
    }

    public void setIconVisibility(boolean visible) {
    }

    private void refresh() {
        DefaultComboBoxModel<Object> items = new DefaultComboBoxModel<Object>();
        rows:
        for (int row = 0; row < fRecords.getRowCount(); row++) {
            for (Map.Entry<Integer, IRecordFilter> f : fFilters.entrySet()) {
                if (!f.getValue().accept(fRecords.getValueAt(row, f.getKey()))) continue rows;
            }
            items.addElement(fRecords.getValueAt(row, 0));
        }
        setModel(items);
    }
}
