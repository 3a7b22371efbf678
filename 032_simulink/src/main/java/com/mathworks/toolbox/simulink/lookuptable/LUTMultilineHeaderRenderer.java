/*
 * Renders a cell as a wrapping text area styled like the table header. It copies the header's
 * colours and font and uses the header cell border.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/*
* A subclass of JText Area for multiline Header
*/
public class LUTMultilineHeaderRenderer extends JTextArea implements TableCellRenderer, Serializable
{
	public LUTMultilineHeaderRenderer()
	{
		// Starts with 2 rows and 20 columns as its preferred size, with wrapping on.
		super(2, 20);
		this.setOpaque(true);
		setLineWrap(true);
	}

	public Component getTableCellRendererComponent(JTable table, 
	Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Colours and font are copied only when a table with a header is given; otherwise earlier
		// settings stay.
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				this.setForeground(header.getForeground());
				this.setBackground(header.getBackground());
				this.setFont(header.getFont());
			}
		}
		this.setAlignmentX(CENTER_ALIGNMENT);
		this.setAlignmentY(CENTER_ALIGNMENT);
		// A null value shows "Column " plus the index, for example "Column 3".
		this.setText((value == null) ? "Column " + column : value.toString());
		this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
