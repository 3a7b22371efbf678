package com.mathworks.toolbox.simulink.lookuptable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

/**
 * The LUTDesignerTableModel is an implementation of AbstracTableModel
 * holding the table design data with 6 columns
 *
 */
public class LUTDesignerTableModel extends AbstractTableModel
{

	// table dimensions
	private int sNumRows;
	private int sNumColumns;
	private Hashtable sHashData;
	private int fTableMode = 0;

	private transient PropertyChangeSupport fPropertySupport;

	/**
	 * Default constructor for the table model
	 * with 3 rows or 2 points
	 */
	public LUTDesignerTableModel()
	{
		this(2);
	}

	/**
	 * Constructs a new table instance with a specifies number of rows.
	 * 
	 * @param numRows The number of rows the table holds.
	 */
	public LUTDesignerTableModel(int numRows)
	{
		// One extra row: the default of 2 gives 3 rows.
		sNumRows = numRows + 1;
		sNumColumns = 6;
		sHashData = new Hashtable();
		fPropertySupport = new PropertyChangeSupport(this);
	}

	/**
	 * Returns the label of the column from the resources, or the
	 * column index as a string for unknown columns.
	 * 
	 * @param col The column being queried.
	 * @return Returns a string 
	 */
	public String getColumnName(int col)
	{
		switch (col) {
		case 0:
			return LUTResourceBundle.getString("label.dataItem");
		case 1:
			return LUTResourceBundle.getString("label.param");
		case 2:
			return LUTResourceBundle.getString("label.minValue");
		case 3:
			return LUTResourceBundle.getString("label.maxValue");
		case 4:
			return LUTResourceBundle.getString("label.maxNumBP");
		case 5:
			return LUTResourceBundle.getString("label.spacing");
		}
		return new Integer(col).toString();
	}

	/**
	 *
	 * Returns the number of rows in the model. A
	 * <code>JTable</code> uses this method to determine how many rows it
	 * should display.  This method should be quick, as it
	 * is called frequently during rendering.
	 * @return Returns the number of rows present 
	 * 
	 */
	public int getRowCount()
	{
        return sNumRows;
	}

	/**
	 *
	 * Set the number of rows present in the model for the given mode.
	 * Modes other than 0 and 3 get one extra row for the table data.
	 */
	public void setRowCountWithMode(int numRows, int tableMode)
	{
		// Modes 0 and 3 keep numRows. Other modes add a row for table data, so 2 becomes 3. The
		// structure event makes a JTable rebuild its columns.
		fTableMode = tableMode;
		if ( fTableMode == 0 || fTableMode == 3 ) {
			sNumRows = numRows;
		}
		else 
			sNumRows = numRows + 1;
		
		fireTableStructureChanged();
	}

	/**
	 *
	 * Returns the number of columns in the model. A
	 * <code>JTable</code> uses this method to determine how many columns it
	 * should create and display by default.  This method should be quick,
	 * as it is called frequently during rendering.
	 *
	 */
	public int getColumnCount()
	{
		return sNumColumns;
	}

	/**
	 * Returns the row label for the first column, otherwise the stored
	 * cell value (with defaults for the last two columns)
	 */
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			// Row 0 is row data and row 1 is column data. The last row in modes 1 and 2 is table
			// data. Other rows are breakpoint sets, so row 2 reads "3rd" and row 3 reads "4th".
			if (row == 0) {
				return LUTResourceBundle.getString("label.rowData");
			} else if (row == 1) {
				return LUTResourceBundle.getString("label.colData");
			} else if ((row == getRowCount()-1) && (fTableMode==1||fTableMode==2)) {
				return LUTResourceBundle.getString("label.tableData");
			} else if (row == 2) {
				return String.valueOf(row+1) + "rd " + LUTResourceBundle.getString("label.bpset");
			}
			else return String.valueOf(row+1) + "th " + LUTResourceBundle.getString("label.bpset");
			
		}
		else {
			try {
				// Empty cells in columns 4 and 5 are filled with "Auto" and "Unrestricted" on
				// first read and stored. Later reads and the empty-cell check then see these
				// defaults.
				if (sHashData.get(getHashKey(row, col))==null) { // If the hash does not have this key,
					if (row != getRowCount()) {
						if (col==4) {
							sHashData.put(getHashKey(row, col),"Auto");					
						} else if (col==5) {
							sHashData.put(getHashKey(row, col),"Unrestricted");
						}
					} else {
						sHashData.put(getHashKey(row, col),"");
					}
				}
				return sHashData.get(getHashKey(row, col));
			}
			catch (ArrayIndexOutOfBoundsException e) {
				return null;
			}
		}
	}

	/**
	 * Stores the new value of the cell and fires a property change
	 * telling whether any required cell is empty or "--"
	 */
	public void setValueAt(Object aValue, int row, int col)
	{
		// A null value is not stored, so the old value stays, but the empty check still runs.
		if (aValue!=null) {
			sHashData.put(getHashKey(row, col), aValue);
		}
		boolean firePropertyChange = false;
		int size = getRowCount();
		// The check covers columns 1 up to count-2, so the spacing column is never checked. In
		// mode 0 it starts at column 2 because column 1 is fixed. In modes 1 and 2 the last row
		// checks only column 1. A cell that is "--" counts as empty.
		int colFrom = 1;
		int colUntil = getColumnCount() - 1;
		if (fTableMode==0) {
			colFrom = 2;
		}

		for (int i = 0; i < size; i++) {
			if ((i == size-1) && (fTableMode == 1 || fTableMode == 2))
				colUntil = 2;
			for (int j = colFrom; j < colUntil; j++) {
				if (	getValueAt(i,j)==null
					||  getValueAt(i,j).toString().length()==0
					||  getValueAt(i,j).toString().equals("--") ) {
					firePropertyChange = true;
					break;
				}
			}
		}

		if (firePropertyChange) {
			// With a null old value PropertyChangeSupport fires every time, so listeners get the
			// state after each edit, even when it is unchanged.
			firePropertyChangeEvent("CellEmpty", null, Boolean.TRUE);
		} 
		else {
			firePropertyChangeEvent("CellEmpty", null, Boolean.FALSE);
		}
	}

	private Object getHashKey(int row, int col) {
		// Keys are "row,col" strings, e.g. row 3 column 2 gives "3,2".
		return (Object)(new String(row + "," + col));
	}

	public void addPropertyChangeListener(PropertyChangeListener newListener) {
		fPropertySupport.addPropertyChangeListener(newListener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener existingListener) {
		fPropertySupport.removePropertyChangeListener(existingListener);
	}
	
	protected void firePropertyChangeEvent(String eventName, Object oldValue, Object newValue) {
		fPropertySupport.firePropertyChange(eventName, oldValue, newValue);
	}

}
