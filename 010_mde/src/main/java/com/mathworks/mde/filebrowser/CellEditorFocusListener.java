package com.mathworks.mde.filebrowser;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * FocusListener used for the custom cell editor: it stops editing when the
 * text field loses the focus and performs a pending rename.
 *
 */
class CellEditorFocusListener implements FocusListener
{
    private final FileView.FileListTable.MyCellEditor editor;
    
    CellEditorFocusListener(final FileView.FileListTable.MyCellEditor editor)
    {
        this.editor = editor;
    }
    
    /**
     * Make sure all text is selected when this component has gotten the focus.
     */
    public void focusGained(FocusEvent evt)
    {
        JTextComponent teddy = (JTextComponent)evt.getSource();
        teddy.selectAll();
    }
    
    /**
     * Stop editing unless an alert is being shown, then carry out
     * a pending rename if one was requested.
     */
    public void focusLost(FocusEvent evt)
    { 
        // Editing stays open while the view shows an alert, so moving focus to the alert does not
        // commit the edit.
        if(editor.table.fEditing && !editor.table.view.fAlerting)
        {
            editor.stopCellEditing();
        }
        if(editor.table.view.fDoRename)
        {
            // The flag is cleared before doRename runs, so a focus change during the rename does
            // not start the same rename a second time.
            editor.table.view.fDoRename = false;
            editor.table.view.doRename(editor.table.view.fCurrentFilename, 
                                       editor.table.view.fCurrentlyEditingRow);  
        }
    }
}
