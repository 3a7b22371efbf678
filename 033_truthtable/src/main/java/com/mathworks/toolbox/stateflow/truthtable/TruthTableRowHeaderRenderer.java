/*
 * Renders row header cells as raised, centered labels in the non-edit colors and the table
 * header's font, with a tool tip that shows the row's content. The tool tip comes from another
 * column of the same row, chosen by an offset. When that cell is empty, it falls back to a
 * resource string that depends on whether the renderer serves the condition table.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class TruthTableRowHeaderRenderer extends JLabel implements TableCellRenderer
{
	int column_tool_tip_offset = 0; // added to the column index when reading the tool tip value
	boolean isConditionTable = false;
	private static ResourceBundle res = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
	
	TruthTableRowHeaderRenderer()
	{
		this.setOpaque(true);
		this.setHorizontalAlignment(SwingConstants.CENTER);

		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	
	public Component	getTableCellRendererComponent(JTable table, 
								       Object value, 
								       boolean isSelected, 
								       boolean hasFocus, 
								       int row, 
								       int column)
	{
		JTableHeader columnHeader = table.getTableHeader();

		setBackground(TruthTableColors.nonEditBackground);
	
		// fixed non-edit foreground rather than the header's foreground
		setForeground(TruthTableColors.nonEditForeground);
		

		setFont(columnHeader.getFont());

		// With an offset of 1 and header column 0, the tool tip reads column 1 of the same row.
		Object tempValue = table.getValueAt(row, column+column_tool_tip_offset);
		if(tempValue != null)
		{
			// new line chars are replaced so the tool tip shows a single line
			setToolTipText(tempValue.toString().replace('\n', ' '));
		}
		else
		{
			if(isConditionTable)
				setToolTipText(res.getString("truthTable.ConditionRowHeaderEmptyToolTip"));
			else
				setToolTipText(res.getString("truthTable.DescriptionRowHeaderEmptyToolTip"));
		}
					
		// value must be a String or null, or the cast throws ClassCastException.
		setText((String)value);
		return this;		
	}




	public void setColumnToolTipOffset(int anOffset)
	{
		column_tool_tip_offset = anOffset;
	}




	public void setConditionTable(boolean condition)
	{
		isConditionTable = condition;
	}
}
