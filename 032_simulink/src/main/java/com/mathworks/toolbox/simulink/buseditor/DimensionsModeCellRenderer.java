/*
 * Draws a table cell as a combo box showing the cell value, matching the table's selection colours
 * and disabled when the model marks the cell as not editable.
 */
package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class DimensionsModeCellRenderer extends MJComboBox implements TableCellRenderer
{
    public DimensionsModeCellRenderer(String [] data)
    {
        super(data);
        // No border, so the box fits inside the cell outline.
        this.setBorder(null);
    }

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column) 
    {
		// One instance is reused for every row, so the colours and enabled state are reset on each
		// call.
		if (isSelected) 
        {
            this.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
		} 
        else 
        {
            this.setForeground(table.getForeground());
            this.setBackground(table.getBackground());
		}

		this.setSelectedItem(value);
        if(table.getModel().isCellEditable(row, column)){
            this.setEnabled(true);
        }
        else{
            this.setEnabled(false);
        }
		return this;
    }
}
