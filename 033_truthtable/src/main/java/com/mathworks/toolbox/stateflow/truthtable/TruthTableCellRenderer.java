/*
 * Paints text cells with one shared word-wrapping JTextArea that is reset on every call. The cell
 * at the table's first selected row and column gets a black border. Selected cells use selection
 * colours. The constructor flag decides whether the first three columns of the last row use
 * toolbar colours.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class TruthTableCellRenderer implements TableCellRenderer {


    /**
     * Field renderer
     */
    private JTextArea textArea;
    /**
     * When true, the first three cells of the last row are drawn in the non-edit colours.
     */
    private boolean render; 

    /** Creates the line wrapping, monospaced text area used to render cells */
    public TruthTableCellRenderer(boolean render) {
        this.render = render;
        textArea = new JTextArea();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));        
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder());
    }

    public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
    {
        int r = table.getSelectedRow();
        int c = table.getSelectedColumn();
        boolean hasBorder = (row == r && column == c);
        if (hasBorder) {
            Border border = BorderFactory.createLineBorder(Color.black, 2);
            textArea.setBorder(border);
        } else {
            textArea.setBorder(BorderFactory.createEmptyBorder());
        }

        if (isSelected) {
            textArea.setBackground(TruthTableColors.selectionBackground);
            textArea.setForeground(TruthTableColors.selectionForeground);
        }
        else {
            // Edit colours are the default; the branch below may override them.
            textArea.setBackground(TruthTableColors.editBackground);
            textArea.setForeground(TruthTableColors.editForeground);
            
            // this makes the row which has the action editing cells different
            // when it is rendered
            if (table.getRowCount () == row+1 && column < 3 && render) {
                textArea.setBackground(TruthTableColors.nonEditBackground);
                textArea.setForeground(TruthTableColors.nonEditForeground);
            }
        }
        // The value must be a String.
        textArea.setText((String) value);
        
        return textArea;
    }
}
