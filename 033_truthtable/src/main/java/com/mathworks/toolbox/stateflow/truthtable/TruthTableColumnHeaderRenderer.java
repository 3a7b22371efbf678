/*
 * Draws column headers as raised-bevel labels in toolbar colours, using the table header's font.
 * Columns 0 and 1 get no tool tip. Every later column shows the text of its last-row cell as the
 * tool tip, or a resource string when that cell is null.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class TruthTableColumnHeaderRenderer extends JLabel 
implements TableCellRenderer
{
    /**
     * Each renderer instance loads the bundle when it is built.
     */
    private ResourceBundle res = 
        ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    
    TruthTableColumnHeaderRenderer() {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setBorder(BorderFactory.createRaisedBevelBorder());
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        JTableHeader header = table.getTableHeader();
        
        setBackground(TruthTableColors.nonEditBackground);
        setForeground(TruthTableColors.nonEditForeground);
        setFont(header.getFont());
        
        /*
         * The first two column headers get no tool tip; the others show the
         * column's entry in the last (action) row.
         */
        if(column == 0 || column == 1) {
            setToolTipText(null);
        }
        else
        {
            // Reads the last row. For example, with 6 rows it reads row 5 of this view column.
            Object obj = table.getValueAt(table.getRowCount()-1, column);

            if (obj != null) {
                setToolTipText(obj.toString());
            }
            else {
                // A null last-row cell falls back to the empty-header tool tip text.
                setToolTipText(res.getString("truthTable.ColumnHeaderEmptyToolTip"));
            }
        }
        

        // The header value must be a String.
        setText((String) value);
        return this;
    }
}
