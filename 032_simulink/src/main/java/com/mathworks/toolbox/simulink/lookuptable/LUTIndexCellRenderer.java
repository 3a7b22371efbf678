/*
 * Renders a table cell as one shared combo box holding only that cell's value. Each call replaces
 * the items, and a value equal to "All" takes the table's background.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing the cell value in a combo box
 *
 */
public class LUTIndexCellRenderer extends MJComboBox implements TableCellRenderer
{

	public LUTIndexCellRenderer() {
		super();
		DefaultListCellRenderer renderer = new DefaultListCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		setRenderer(renderer);
	}
	
	/**
	*
	* Cell Renderer Method
	*/
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{	
		// Old items are cleared so each cell shows its own value; a null value leaves the box
		// empty.
		removeAllItems();
		if (value!=null) {
			addItem(value);
			// "All" is compared by its text, so any value whose text matches is treated the same
			// way.
			if ( value.toString().equals(LUTDimensionSelectorTableModel.getAll()) ) {
				this.setBackground(table.getBackground());
			}
			else
				this.setEnabled(true);	
		}
		
		return this;
	}
}
