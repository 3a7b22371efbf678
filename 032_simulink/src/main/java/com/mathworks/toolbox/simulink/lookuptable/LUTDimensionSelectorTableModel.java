package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.table.DefaultTableModel;

/**
 * A class extending DefaultTabelModel as the data model for a 2D Dimension Selector
 */
public class LUTDimensionSelectorTableModel extends DefaultTableModel
{
	private boolean fIsEditable;
	private boolean fOnlyBreakpoints;
	private Object  fLastValue;
	private int	    fLastCol;
	private boolean fShowLast;
	private int 	fAllCount;	
	private final static String kAll = LUTResourceBundle.getString("label.popupAll");
    public final static String getAll()
    {
        return kAll;
    }

	/**
	 * Construct the model for the dimension selector
	 * 
	 * @param row Number of rows (should only have 3)
	 * @param column Number of Columns (should be one more than the number of dimension)
	 */
	public LUTDimensionSelectorTableModel(int row, int column)
	{
		super(row,column);
		// Editing needs more than one dimension column. A single column means labels only, and
		// every cell then reads as an empty string.
		this.fIsEditable = column > 2;
		this.fOnlyBreakpoints = column == 1;
		this.fLastValue = null;
		this.fLastCol = 0;
		this.fShowLast = false;
		this.fAllCount = 0;
	}
	
	/**
	 * Returns "Dimension" for the first column, otherwise the column index.
	 * @param col The column being queried.
	 * @return Returns a string 
	 */
	public String getColumnName(int col)
	{	
		switch (col) {
		case 0:
			return "Dimension";
		}
		return new Integer(col).toString();
	}


	/**
	 * Test if certain cells can be edited
	 * @param row The row position in the table
	 * @param col The column position in the table	 
	 */
	public boolean isCellEditable(int row, int col)
	{
		// The label column and the size row are never editable, and nothing is editable while the
		// last value is shown.
		if ( col==0 || row==0 || !fIsEditable || fShowLast)
			return false;
		return true;
	}

	/**
	 * Initialize the model with current dimensions for first table and N (of current dimensions) for the second one.
	 * 
	 *
	 */
	public void initializeModel(int[] dims)
	{
	    // dims needs at least getColumnCount()-1 entries. For dims {3,4,5}, row 0 becomes
	    // "3","4","5" and row 1 becomes All, All, 1. When editable, the two "All" entries set
	    // fAllCount to 2 through setValueAt.
	    for (int r=0; r<getRowCount();r++) {
			for (int c=1; c < getColumnCount(); c++) {
			    if (r==0) {
			    	setValueAt( Integer.toString(dims[c-1]), r, c );
			    }
			    else if ( r==1 ) {
			    	if (c < 3)  	// breakpoints
			    	    setValueAt(kAll,r,c);
			    	else  			// tables 
			        	setValueAt( new Integer(1), r, c );
			    }
			}
	    }
	}

	/**
	 * Returns the value for the cell at <I>row</I>
	 * and <I>column</I>, or the row headers for the first column.
	 * While the last value is shown, the cached value is returned
	 * for the last edited cell.
	 *
	 * @param   row             the row whose value is to be looked up
	 * @param   column          the column whose value is to be looked up
	 * @return  the value Object at the specified cell
	 */
	public Object getValueAt(int row, int column)
	{
		if (fOnlyBreakpoints)
			return new String();
			
		if ( column == 0) {
			if (row == 0)
				return LUTResourceBundle.getString("header.first");
			else if ( row == 1) {
				if (fIsEditable)
					return LUTResourceBundle.getString("header.second");
				else
					return LUTResourceBundle.getString("header.secondLocked");	
			}
			else
				return super.getValueAt(row, column);
		}
		else {
			// While showLast is set, row 1 of the last edited column reads the value it held
			// before that edit.
			if ( row == 1 && column == this.fLastCol && fShowLast && fIsEditable && fLastValue != null) {
			    return fLastValue;
			}
		    try
			{
			    return super.getValueAt(row, column);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
		}
	}

	/**
	 * When editing a cell, caches the last value- if it was "All" and changing to a real dimension it decrements All counts.
	 * 
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		if ( column != 0 && row == 1 && fIsEditable) {
			try {
				this.fLastCol = column;
				// The previous value is cached before super.setValueAt overwrites it.
				fLastValue = super.getValueAt(1, column);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}
			// fAllCount tracks the "All" cells in row 1. It drops when a cell leaves "All" and
			// rises when a cell becomes "All", and it never goes below zero here.
			if ( (fLastValue!=null &&  fLastValue.equals(kAll)) && !aValue.equals(kAll) && fAllCount>0 ) {
				fAllCount--;
			}
			else if ( (fLastValue==null || !fLastValue.equals(kAll)) && aValue.equals(kAll)) {
				fAllCount++;
			}
		}
		super.setValueAt(aValue,row,column);
	}

	/**
	 * When the popup is open (possible to change cell from "All" to something else)
	 * the model shows only on cell temporary so that's the only cell that would be 
	 * effectively changed.
	 * 
	 */
	public boolean setShowLast(boolean allAllowed)
	{
		boolean last = fShowLast;
		this.fShowLast = allAllowed;
		return last;
	}

	/**
	 * Given a column checks if this column or set of columns will have an "All" cell available.
	 * 
	 * @param col The column position to query.	 
	 */
	public boolean isAllAllowed(int col)
	{
		// "All" stays offered in a column that already holds it, or while fewer than two columns
		// hold it, so at most two columns can be "All".
		return (	fIsEditable 
				&& 	(this.getValueAt(1,col).toString().equals(kAll) 
					|| fAllCount<2));
	}

	/**
	 * Helper for checking the status of remaining cells in second row
	 * this is used to see if automatically all the cells must be numbered.
	 */
	public boolean is2DChangeable()
	{
		// True only when exactly two columns hold "All".
		return (fIsEditable && fAllCount==2)?true:false;
	}

	/**
	 * Helper for increasing or decreasing dimensions.
	 * When positive increase, otherwise decrease.
	 * 
	 * @param colPos The column position to query.
	 * @param change Positive or negative value to change dimension.	 
	 */
	public void changeDimension(int colPos, int change)
	{
		if (!fOnlyBreakpoints){
			int value = 0;
			Object obj = this.getValueAt(0, colPos);
			if (obj instanceof String) {
				value = Integer.parseInt((String)obj);
			}
			else if (obj instanceof Integer){
				value = ((Integer)obj).intValue();
			}
			// A decrease is applied only if the size stays at least 1: 3 with -2 gives 1, but 3
			// with -3 is refused. Values other than String or Integer count as 0. Row 0 writes
			// bypass the "All" counting.
			if (change < 0 && value > -change || change > 0){
				setValueAt(value + change, 0, colPos);
			}
		}
	}
}
