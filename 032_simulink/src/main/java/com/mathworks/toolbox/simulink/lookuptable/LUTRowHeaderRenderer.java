/*
 * Renders a cell as an opaque label with the look-and-feel's header cell border, showing the
 * value's text or nothing for null.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Provide a Cell render for row headers with item labels for the table
 * 
 */
public class LUTRowHeaderRenderer extends MJLabel implements TableCellRenderer
{
	/**
	 * The border is read once from UIManager and shared by all instances.
	 */
	private static final Border fVisibleBorder = UIManager.getBorder("TableHeader.cellBorder");
	
    /**
     * Initialize header 
     */
	public LUTRowHeaderRenderer()
	{
		super();
		// Opaque so the label paints its own background behind the text.
		this.setOpaque(true);
		this.setBorder(fVisibleBorder);
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
     * Initialize header 
     */
	public LUTRowHeaderRenderer(int alignment)
	{
		// The alignment given here holds only until the first render call.
		this();
		this.setHorizontalAlignment(alignment);
	}

	/**
	 *
	 * Header Cell Renderer Method
	 */
	public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		
		// Every render call sets centre alignment, whatever was set before.
		this.setHorizontalAlignment(SwingConstants.CENTER);
		// A null value shows as empty text rather than "null".
		this.setText((value == null) ? "" : value.toString());
		
		return this;
	}
	
	
}
