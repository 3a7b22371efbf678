package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that draws a thick red border around cells whose
 * contents are missing, empty or "--".
 */
class ThickLineRenderer extends DefaultTableCellRenderer{
	//----------------------------------------------------------------------------
    //  M     E    M     B     E    R     V   A   R   I   A    B    L   E   S
	//----------------------------------------------------------------------------
	private Border        fErrBorder;
	private EmptyBorder   fEmptyBorder;
	
	//----------------------------------------------------------------------------
    //  C   O   N   S   T   R  U  C  T  O  R  S
	//----------------------------------------------------------------------------
	
	ThickLineRenderer() {
		fErrBorder = new LineBorder(Color.red, 3, false);
		// The 2-pixel inset is one pixel less than the 3-pixel red line, so text shifts by a pixel
		// when a cell changes state.
		fEmptyBorder = new EmptyBorder(2,2,2,2);
	}
		
	//----------------------------------------------------------------------------
    //  T     A     B     L     E       C     E      L     L       M      E     T    H    O    D     S
	//----------------------------------------------------------------------------
    /*
     * Returns a cell whose border is red if its contents is missing, empty
     * or '--', and an empty border otherwise.
     *
     * @return cellRenderer -- The specified cell's renderer.
     */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
        // Fill in the standard Components borders and colors
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// View row and column go to the model unconverted, so they must equal the model indexes.
		Object valueAt = table.getModel().getValueAt(row, column);
     
	    // null, "" and "--" get the red border; any other value, "0" included, gets the empty
	    // border.
	    if (valueAt == null)                 this.setBorder(fErrBorder);
	    else if (valueAt.toString().length() == 0 || valueAt.toString().equals("--")) this.setBorder(fErrBorder);
                                             else this.setBorder(fEmptyBorder);
   
		return this;
	}		
}
