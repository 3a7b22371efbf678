// Stand-in for the maker's record list: the editing observer of a record table that hands each edit of a cell
// ({name, value, record, field}, as the table sends it) to the record editor, and shows the editor's failure
// message in a dialog once that is enabled.
package com.mathworks.widgets.recordlist;

import java.awt.Component;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

public class ObserverAdapter implements Observer, IEditingObserver {
    private final IRecordEditor fEditor;
    private Component fDialogParent;
    private String fDialogTitle;

    public ObserverAdapter(IRecordEditor editor) {
        fEditor = editor;
    }

    public void enableEditingFailureDialog(Component parent, String title) {
        fDialogParent = parent;
        fDialogTitle = title;
    }

    public void update(Observable source, Object edit) {
        Object[] cell = (Object[]) edit;
        fEditor.setRecordValues(new int[] {(Integer) cell[2]}, (Integer) cell[3], new Object[] {cell[1]}, this);
    }

    public void editingCompleted(int status, String message) {
        if (status != 0 && fDialogTitle != null) {
            JOptionPane.showMessageDialog(fDialogParent, message, fDialogTitle, JOptionPane.ERROR_MESSAGE);
        }
    }
}
