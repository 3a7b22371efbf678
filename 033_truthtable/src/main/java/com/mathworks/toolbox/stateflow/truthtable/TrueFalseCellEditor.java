/*
 * Supplies the text field that edits truth-table cells. Each time editing starts, the field gets a
 * fresh document: a TrueFalseDocument for every row but the last, so input is held to T, F or '-',
 * and a PlainDocument for the last row. Each row kind gets its own tool tip. The mouse listener is
 * pointed at the current table on each edit, while callers add and remove key handlers.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.PlainDocument;

class TrueFalseCellEditor extends DefaultCellEditor {

    private JTextField textField;
    private PopupListenerEdit listener;
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    public TrueFalseCellEditor() {
        // Reporting that it manages focus lets Tab key presses reach the field's key listeners
        // instead of moving focus away.
        super( new JTextField(){
            public boolean isManagingFocus() {
                return true;
            }
            // Once the field is added to a window it takes focus and puts the caret after any
            // existing text.
            public void addNotify(){
                super.addNotify();
                requestFocusInWindow();
                setCaretPosition( getText().length() );
            }
        });
        // getComponent returns the field handed to the superclass constructor, so the cast always
        // holds.
        textField = (JTextField) getComponent();
        textField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        listener = new PopupListenerEdit();
        textField.addMouseListener( listener );
        Border border = BorderFactory.createLineBorder(Color.black, 2);
        textField.setBorder(border);
    }

    /**
     * Stops rather than cancels editing, so that changes to the cell
     * editor's text field are kept.
     */
    public void cancelCellEditing() {
        super.stopCellEditing();
    }

    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The last row is the action row; for example, in a table of 5 rows, row 4 gets the plain
        // document.
        if (table.getRowCount () == row+1) {
            // A new document is made per edit. Setting the text below goes through that document's
            // insertString, so a TrueFalseDocument filters the loaded value like typed input.
            textField.setDocument(new PlainDocument());
            textField.setToolTipText(res.getString("truthTable.ActionToolTip"));
        }
        else {
            textField.setDocument(new TrueFalseDocument());
            textField.setToolTipText(res.getString("truthTable.TrueFalseToolTip"));
        }
        listener.setTable(table);
        // The cell value must be a String, or the cast fails.
        textField.setText( (String) value );
        return textField;
    }

    public void setCellEditorValue(Object value){
        textField.setText( (String) value );
    }

    public JTextField getTextField() {
        return(this.textField);
    }

    /**
     * Each call adds the handler again, so every call should be paired with unsetKeyHandler.
     */
    public void setKeyHandler(TruthTableCellKeyHandler handler) {
        textField.addKeyListener(handler);
    }    

    public void unsetKeyHandler(TruthTableCellKeyHandler handler) {
        textField.removeKeyListener(handler);
    }
}
