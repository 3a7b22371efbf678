/*
 * Edits the text cells of a Swing table with one shared monospaced text field, unlocking each
 * column only for the scaling mode named in the row's column 1. Each call sets the background from
 * the selection, applies the column rule and then loads the value. Columns other than 2, 4, 5 and
 * 6 keep the editability left by the previous call.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

class FixPtCellEditor extends DefaultCellEditor {
    
    private JTextField textArea;
    
    public FixPtCellEditor() {
        // Overriding addNotify lets the field take focus when the table installs it, so keystrokes
        // land in the cell at once.
        super(new JTextField() {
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
        } else  {
            textArea.setBackground(table.getBackground());
        }
        
        // Column 2 is editable for either fixed-point scaling mode. For example, a row reading
        // "Fixed-point: slope and bias scaling" unlocks it, and any other text greys it out and
        // makes it read-only.
        if (column == 2) {
            String cellData =  (String)table.getValueAt(row, 1);
            if (cellData.equalsIgnoreCase("Fixed-point: binary point scaling")
                    || cellData.equalsIgnoreCase("Fixed-point: slope and bias scaling")) {
                
                textArea.setEditable(true);
                textArea.setOpaque(false);
            } else {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
                
            }
        }
        // Column 4 opens only for binary point scaling, while columns 5 and 6 below open only for
        // slope and bias scaling, so each row unlocks just the fields its mode uses.
        if (column == 4) {
            
            String cellData =  (String)table.getValueAt(row,1);
            if (cellData.equalsIgnoreCase("Fixed-point: binary point scaling")) {
                textArea.setEditable(true);
                textArea.setOpaque(false);
                
            } else {
                
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
            }
        }
        
        if (column == 5 || column == 6) {
            
            String cellData =  (String)table.getValueAt(row,1);
            if (cellData.equalsIgnoreCase("Fixed-point: slope and bias scaling")) {
                textArea.setEditable(true);
                textArea.setOpaque(false);
                
            } else {
                
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
            }
        }
        
        // The value must be a String, since the cast throws otherwise.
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
