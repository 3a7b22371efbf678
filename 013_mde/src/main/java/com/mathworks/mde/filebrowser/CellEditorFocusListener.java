package com.mathworks.mde.filebrowser;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

class CellEditorFocusListener implements FocusListener {
    private final FileView.FileListTable.MyCellEditor editor;
    
    CellEditorFocusListener(FileView.FileListTable.MyCellEditor editor) {
        this.editor = editor;
    }

    
    public void focusGained(FocusEvent e) {
        JTextComponent jtc = (JTextComponent) e.getSource();
        // Selecting all text on focus lets typing replace the whole name.
        jtc.selectAll(); // select all
    }
    
    public void focusLost(FocusEvent e) {
        // when the editor loses focus, finish the edit and any pending rename
        if ((editor.table.fEditing) && (!editor.table.view.fAlerting)) {
            // do not do this if we are currently waiting for the user to respond to the alert
            
            editor.stopCellEditing();
        }
        
        // The flag is cleared before doRename runs, so a focus change caused by the rename cannot
        // start it a second time. The rename runs whether or not the edit was stopped above.
        if (editor.table.view.fDoRename) {
            editor.table.view.fDoRename = false;
            editor.table.view.doRename(editor.table.view.fCurrentFilename, editor.table.view.fCurrentlyEditingRow);
        }
    }
}
