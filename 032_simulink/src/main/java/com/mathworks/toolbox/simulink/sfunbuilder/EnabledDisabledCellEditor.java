/*
 * Edits the text cells of a Swing table with one shared monospaced text field, deciding on each
 * call from the row's column 1 text whether the field may be edited. getTableCellEditorComponent
 * colors the field, applies the column rules and then loads the value. The same field instance is
 * returned on every call, so settings carry over from one cell to the next.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

class EnabledDisabledCellEditor extends DefaultCellEditor {
    
    private JTextField textArea;
    
    public EnabledDisabledCellEditor() {
        super(new JTextField() {
            // Runs when the table adds the field to its hierarchy as editing starts, so focus
            // moves into it and typing goes straight to the cell.
            public void addNotify() {
                super.addNotify();
                requestFocus();
                setCaretPosition(getText().length()); /* Positions cursor at end of text */
            }
        });
        textArea = (JTextField)getComponent();
        textArea.setFont(new Font("Monospaced",Font.PLAIN, 12));
    }
    
    public void cancelCellEditing() {
        super.stopCellEditing();
    }
    
    
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }
    
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        
        if (isSelected) {
            textArea.setBackground(table.getSelectionBackground());
        } else textArea.setBackground(table.getBackground());
        
        // Column 1 of the same row decides column 3: "1-D" in any case makes it read-only and
        // grey, and "2-D" makes it editable. Any other text leaves the editability from the
        // previous call in place.
        String cellData =  (String)table.getValueAt(row, 1);
        
        if (column == 3) { /* Column number 4 */
            
            if (cellData.equalsIgnoreCase("1-D")) {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
            }
            else if (cellData.equalsIgnoreCase("2-D")) {
                textArea.setEditable(true);
                textArea.setOpaque(false);
            }
        }
        // Column 0 is always read-only and shown grey, with a black border of width 2 when
        // selected.
        if (column == 0) { /* Column number 1 */
            textArea.setEditable(false);
            textArea.setBackground(Color.white);
            textArea.setSelectionColor(Color.lightGray);
            textArea.setOpaque(true);
            
            if (isSelected) {
                textArea.setBorder(new LineBorder(Color.black, 2));
                textArea.setBackground(Color.lightGray);
            } else {
                textArea.setBorder(new LineBorder(Color.black, 0));
                textArea.setBackground(Color.lightGray);
            }
        }
        
        textArea.setText((String)value);
        return textArea;
    }
    
    public void setCellEditorValue(Object value) {
        textArea.setText((String)value);
    }
    public JTextField getTextField() {
        return textArea;
    }
}
