/*
 * Table cell renderer that centres text and greys out any cell the model reports as not editable;
 * BusTableModel reports every cell as editable.
 */
package com.mathworks.toolbox.simulink.buseditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CenterCellRenderer extends DefaultTableCellRenderer
{
    public CenterCellRenderer()
    {
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Checked for each cell because one renderer instance draws every cell in its column.
        if(table.getModel().isCellEditable(row, column)){
            comp.setEnabled(true);
        }
        else{
            comp.setEnabled(false);
        }
		return comp;
    }
}
