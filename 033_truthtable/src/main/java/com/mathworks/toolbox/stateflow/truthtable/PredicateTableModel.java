package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PredicateTableModel extends AbstractTableModel {
	private int _numRows;
	private int _numCols;
	private Hashtable _data;	
	private boolean _locked;
	private TableColumnModel _columnModel;
	private TableColumnModel _rowHeaderColumnModel;
	private TrueFalseCellRenderer trueFalseRenderer;
	private TruthTableRowHeaderRenderer firstColumnRenderer;
	private TruthTableColumnHeaderRenderer columnHeaderRenderer;
	private TruthTableCellEditor textAreaEditor = new TruthTableCellEditor();
	private TrueFalseCellEditor trueFalseEditor;
	private static ResourceBundle res = ResourceBundle.getBundle( "com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable" );

	private String lastCellValue;

	public static final int CIDX_ROW_HEADER     = 0;
	public static final int CIDX_DESCRIPTION    = 1;
	public static final int CIDX_CONDITION      = 2;
	public static final int CIDX_TABLE_START    = 3;    
	public static final int CONDITION_TRANSITION_TYPE = 0;
	public static final int DECISION_TRANSITION_TYPE  = 2;  
	
	public PredicateTableModel(String[][] table) {
	    _numRows = table.length;
	    // The array has no row header column, so array column c goes to model column c+1. An empty
	    // array throws here.
	    _numCols = table[0].length + 1;
	    _data = new Hashtable();

	    for (int row = 0; row < _numRows; row++) {
	    	for (int col = 1; col < _numCols; col++) {
	    		setValueAt ( table[row][col-1] , row, col );
	    	}
	    }
	    initializeTableModel();
	}

	
	public PredicateTableModel( int rows, int cols )
	{
	    // The table is kept at no fewer than 2 rows (one condition row plus the action row) and 4
	    // columns (header, description, condition, one decision column).
	    _numRows = rows >= 2 ? rows : 2;
	    _numCols = cols >= 4 ? cols : 4;
	    _data = new Hashtable();
	    initializeTableModel();
	}

	
	public PredicateTableModel()
	{
	    _numRows = 2;
	    _numCols = 4;
	    _data = new Hashtable();
	    initializeTableModel();
	}

	
	//
	// initializeTableModel: Initialize the column models.
	//
	private void initializeTableModel()
	{
		_locked = false;
		TableColumn firstColumn, c;
		TruthTableCellRenderer middleRenderer = new TruthTableCellRenderer(true);

		trueFalseEditor = new TrueFalseCellEditor();
		trueFalseRenderer = new TrueFalseCellRenderer();
		firstColumnRenderer = new TruthTableRowHeaderRenderer();
		firstColumnRenderer.setConditionTable(true);
		firstColumnRenderer.setColumnToolTipOffset(CIDX_CONDITION);

		columnHeaderRenderer = new TruthTableColumnHeaderRenderer();

		_columnModel = new DefaultTableColumnModel();
		_rowHeaderColumnModel = new DefaultTableColumnModel();

		firstColumn = new TableColumn(CIDX_ROW_HEADER, 30, firstColumnRenderer, null);
		firstColumn.setMaxWidth( 30 );
		firstColumn.setMinWidth( 30 );
		firstColumn.setHeaderValue( " " );
		firstColumn.setHeaderRenderer( columnHeaderRenderer );   
		_rowHeaderColumnModel.addColumn ( firstColumn );

		c = new TableColumn(CIDX_DESCRIPTION, 160, middleRenderer, textAreaEditor);
		c.setMinWidth ( 80 );
		c.setHeaderValue( res.getString( "truthTable.PredicateTableDescriptionText" ) ); 
		c.setHeaderRenderer( columnHeaderRenderer );
		// The description and condition columns are added to both column models as the same
		// TableColumn objects.
		_columnModel.addColumn(c);
		_rowHeaderColumnModel.addColumn ( c );

		c = new TableColumn(CIDX_CONDITION, 160, middleRenderer, textAreaEditor);
		c.setMinWidth ( 80 );
		c.setHeaderValue( res.getString( "truthTable.PredicateTableConditionText" ) );
		c.setHeaderRenderer( columnHeaderRenderer );
		_columnModel.addColumn(c);
		_rowHeaderColumnModel.addColumn ( c );

		for (int col = CIDX_TABLE_START; col < _numCols; col++) {
			c = new TableColumn(col, 30, trueFalseRenderer, trueFalseEditor);
			c.setMinWidth ( 30 );
			c.setHeaderValue("D" + Integer.toString(col-CIDX_TABLE_START+1));
			c.setHeaderRenderer( columnHeaderRenderer );
			_columnModel.addColumn(c);
		}
		updateRowHeaderIndex ( 0 );

		// Runs after the header renumbering, so the action row's header and description are
		// cleared before the resource texts are put in. A constructor's table data for these cells
		// is overwritten here.
		for ( int col = 0; col < CIDX_CONDITION; col++ )
			setValueAt ( null , _numRows-1 , col );

		setValueAt ( res.getString( "truthTable.PredicateTableLastActNum" ), _numRows-1 , CIDX_CONDITION );
		setValueAt ( res.getString( "truthTable.PredicateTableLastRowDes" ), _numRows-1 , CIDX_DESCRIPTION );
	}

	
	public TableColumnModel getColumnModel()
	{
		return _columnModel;
	}

	
	public TableColumnModel getRowHeaderColumnModel()
	{
		return _rowHeaderColumnModel;
	}

	
	public void lock()
	{
		_locked = true;
	}

	
	public void unlock()
	{
		_locked = false;
	}

	
	private boolean isLocked()
	{
		return _locked;
	}

	
	//
	// Model Interfaces: getColumnCount, getRowCount, getColumnName, getValueAt, setValueAt
	//   
	public int getColumnCount()
	{
		return _numCols;
	}


	public int getRowCount()
	{
		return _numRows;
	}
 

	// @arguments:
	//    col - the column index of given column in the table.
	// @returns:
	//    column name of given column.
	//
	public String getColumnName(int col)
	{
		// Column 0 maps to -1 and is named from the row header model.
		if ( col >= _numCols ) { 
			System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
			return null;
		}
		else {
			int transformedColumn = transformColumnNumber ( col );
			if ( transformedColumn < 0 ) 
				return (String)_rowHeaderColumnModel.getColumn( 0 ).getHeaderValue();
			else
				return (String)_columnModel.getColumn ( transformedColumn ).getHeaderValue();    
		}
	}

	
	public String getLastCellValue() {
	   return lastCellValue;
	}
   
	
	public Object getValueAt(int row, int col)
	{
	    return _data.get(getHashKey(row, col));
	}

	
	/**
	 * Values are trimmed and blank values are removed rather than stored, so a cell never holds an
	 * empty string through this path. Non-String values fail the cast. The previous value is kept
	 * in lastCellValue, and an event fires only on a real change: setting " a " over "a" stores
	 * "a" and fires nothing.
	 */
	public void setValueAt( Object value, int row, int col )
	{
		String s = "";
		String sPrev;

		if ( value == null )
			s = "";
		else
			s = ((String)value).trim();

		if (s.length() > 0) {
			sPrev = (String) _data.put ( getHashKey(row, col), s );
		}
		else {
			sPrev = (String) _data.remove( getHashKey(row, col) );
		}

		lastCellValue = sPrev;

		if ( !s.equals( sPrev ) && ( sPrev != null || s.length() != 0 ) )
			fireTableCellUpdated( row, col );
	}


	private Object getHashKey(int row, int col)
	{
	    // Cells are stored sparsely under a "row,col" string key, so an absent key means an empty
	    // cell, and every row or column shift below must remove and re-put keys rather than
	    // overwrite them.
	    return new String (row + "," + col);
	}

	
	/**
	 * Only decision columns are renumbered. Each gets model index col and header "D(col-2)", so
	 * col 3 becomes "D1".
	 */
	private void updateColumnHeaderIndex ( int firstCol )
	{
		if ( firstCol < CIDX_TABLE_START ) return;

		for ( int col = firstCol; col < _numCols; col++ ) {
			TableColumn column = _columnModel.getColumn( transformColumnNumber ( col ) );
			column.setModelIndex( col );
			column.setHeaderValue("D" + Integer.toString( col - CIDX_TABLE_START + 1 ) );
		}
	}
	

	/**
	 * Writes go straight to the map, bypassing setValueAt, so no events fire and the last (action)
	 * row's header is stored as "" rather than being removed.
	 */
	private void updateRowHeaderIndex ( int firstRow )
	{
		for ( int row = firstRow; row < _numRows - 1; row++ ) {
			_data.put ( getHashKey( row, CIDX_ROW_HEADER ), String.valueOf ( row + 1 ) );
		}

		_data.put ( getHashKey ( _numRows - 1, CIDX_ROW_HEADER ), "" );
	}

	
	// Delete a column by its display position. Do nothing if col = CIDX_ROW_HEADER, CIDX_DESCRIPTION, CIDX_CONDITION.
	// 
	public void deleteColumn(int col)
	{
		if ( col < CIDX_TABLE_START || col >= _numCols ) return;

		// Cells right of col shift one left in every row. No table event is fired here.
		_columnModel.removeColumn( _columnModel.getColumn( transformColumnNumber ( col ) ) );
		for (int row = 0; row < _numRows; row++) {
			_data.remove( getHashKey ( row, col ) );
				for (int c = col + 1; c < _numCols; c++) {
					Object prev = _data.remove ( getHashKey ( row, c ) );
					if ( prev != null )
						_data.put( getHashKey( row, c - 1 ), prev );
				}
		}
		_numCols--;
		updateColumnHeaderIndex ( col );
	}

	
	// Delete a row by its index (display position). Last row can not be deleted. Hash Table is automatically updated.
	//
	public void deleteRow(int row)
	{
		// The action row cannot be deleted. The row header column is skipped because
		// updateRowHeaderIndex rebuilds it.
		if ( row >= _numRows - 1 || row < 0 ) return;

		for (int col = 1; col < _numCols; col++) {
			_data.remove( getHashKey ( row, col ) );
			for (int r = row + 1; r < _numRows; r++) {
				Object prev = _data.remove( getHashKey ( r, col ) );
				if ( prev != null )
					_data.put( getHashKey ( r - 1, col ), prev );
			}
		}
		_numRows--;
		updateRowHeaderIndex ( row );
		fireTableRowsDeleted( row, row );   
	}

	
	// Add a new column to the end.
	//
	public void addColumn()
	{
		_numCols++;
		TableColumn c = new TableColumn( _numCols-1, 30, trueFalseRenderer, trueFalseEditor);
		c.setMinWidth ( 30 );
		c.setHeaderValue("D" + Integer.toString( _numCols - CIDX_TABLE_START ) );
		c.setHeaderRenderer( columnHeaderRenderer );
		_columnModel.addColumn( c );
	}

	
	// Add a new column right before the one with display index = col. Column header is automatically updated.
	//
	public void addColumn(int col)
	{
		// A col equal to _numCols appends. The new TableColumn is placed at the end of the column
		// model, and updateColumnHeaderIndex then reassigns model indexes and "D" labels by
		// position from col onward.
		if ( col < CIDX_TABLE_START || col > _numCols ) return;

		for (int row = 0; row < _numRows; row++) {
			for ( int c = _numCols; c > col; c-- ) {
				Object rec = _data.remove( getHashKey ( row, c-1 ) );
				if ( rec != null )
					_data.put( getHashKey ( row, c ), rec );
			}
		}

		_numCols++;
		TableColumn newCol = new TableColumn( col, 30, trueFalseRenderer, trueFalseEditor);
		newCol.setMinWidth ( 30 );
		newCol.setHeaderRenderer( columnHeaderRenderer );
		_columnModel.addColumn( newCol );
		updateColumnHeaderIndex ( col );
	}

	
	//Add a new row to the end.
	//
	public void addRow()
	{       
		_numRows++;
		for ( int col = 1; col < _numCols; col++ ) {
			Object descr = _data.remove(getHashKey( _numRows - 2, col));
			if (descr != null)
				_data.put( getHashKey ( _numRows - 1, col ), descr );
		}
		// update the row header index of the second last row with value "N+1" and last row with value "" 
		updateRowHeaderIndex ( _numRows - 2 );
		fireTableRowsInserted( _numRows - 2, _numRows - 2 );
	}

	
	// Add a new row right before the one with EXCEL row index = row. Row header is automatically updated.
	//
	public void addRow(int row)
	{
		if ( row >= _numRows || row < 0 ) return;

		for ( int col = 1 ; col < _numCols; col++ ) {

			// Shifts from the bottom up so that no cell is overwritten before it has moved. Row
			// may equal the action row index, which inserts just above it.
			for ( int r = _numRows; r > row; r-- ) {
				Object prev = _data.remove( getHashKey ( r-1, col ) );
				if ( prev != null )
					_data.put( getHashKey ( r, col ), prev );
			}
		}
		_numRows++;
		updateRowHeaderIndex( row );
		fireTableRowsInserted( row, row );
	}

	
	// Move from row[fromRow] to row[toRow]. All the rows in between will be moved by 1 up if fromRow < toRow, or 1 down if fromRow > toRow.
	//
	public void moveRow ( int fromRow, int toRow ) 
	{
		Object tempData;
		int step = fromRow < toRow ? 1 : -1;

		// Only condition rows take part, never the action row. Cells between the two rows rotate:
		// moving 1 to 3 puts row 2 in 1, row 3 in 2, and the old row 1 in 3.
		if ( fromRow == toRow || fromRow < 0 || toRow < 0 || fromRow >= _numRows-1 || toRow >= _numRows-1 ) return;

		for ( int col = 1; col < _numCols; col++ ) {
			Object origData = _data.remove ( getHashKey ( fromRow, col ) );

			for ( int row = fromRow; row != toRow; row += step ) {
				Object prevKey = getHashKey ( row, col );
				Object postKey = getHashKey ( row + step, col );

				tempData = _data.remove( postKey );
				if ( tempData != null ) // there are actually data in the cell.
					_data.put( prevKey, tempData );
			}

			if ( origData != null ) {
				_data.put ( getHashKey ( toRow, col ), origData );
			}
		}
		fireTableRowsUpdated( Math.min( fromRow, toRow ), Math.max( fromRow, toRow ) );
	}


	// Move from col[fromCol] to col[toCol]. All the cols in between will be moved by 1 up if fromCol < toCol, or 1 down if fromCol > toCol.
	//
	public void moveColumn ( int fromCol, int toCol ) 
	{
		Object tempData;
		int step = fromCol < toCol ? 1 : -1;

		// Same rotation as moveRow, limited to decision columns, with no event fired.
		if ( fromCol == toCol || fromCol < CIDX_TABLE_START || toCol < CIDX_TABLE_START || fromCol >= _numCols || toCol >= _numCols ) return;

		for ( int row = 0; row < _numRows; row++ ) {
			Object origData = _data.remove ( getHashKey ( row, fromCol ) );

			for ( int col = fromCol; col != toCol; col += step ) {
				Object prevKey = getHashKey ( row, col );
				Object postKey = getHashKey ( row, col + step );

				tempData = _data.remove( postKey );
				if ( tempData != null ) // there are actually data in the cell.
					_data.put( prevKey, tempData );
			}

			if ( origData != null ) {
				_data.put ( getHashKey ( row, toCol ), origData );
			}
		}
	}

	
	// Switch the data in row[row1] and row[row2].
	// 
	public void switchRow ( int row1, int row2 ) 
	{
		Object postData, prevData;

		if ( row1 == row2 || row1 < 0 || row2 < 0 || row1 >= _numRows-1 || row2 >=_numRows-1 ) return;

		for ( int col = 1; col < _numCols; col++ ) {
			Object prevKey = getHashKey ( row1, col );
			Object postKey = getHashKey ( row2, col );

			prevData = _data.remove( prevKey );
			postData = _data.remove( postKey );

			if ( prevData != null )                     
				_data.put( postKey, prevData ); // Move the data in Row[row1] to Row[row2]
			if ( postData != null ) 
				_data.put( prevKey, postData ); // Move the data in Row[row2] to Row[row1]
		}

		fireTableRowsUpdated( row1, row1 );
		fireTableRowsUpdated( row2, row2 );
	}


	// Switch the data in cols[col1] and cols[col2].
	// 
	public void switchColumn ( int col1, int col2 ) 
	{
		Object postData, prevData;

		if ( col1 == col2 || col1 < CIDX_TABLE_START || col2 < CIDX_TABLE_START || col1 >= _numCols || col2 >= _numCols ) return;

		for ( int row = 0; row < _numRows; row++ ) {
			Object prevKey = getHashKey ( row, col1 );
			Object postKey = getHashKey ( row, col2 );

			prevData = _data.remove( prevKey );
			postData = _data.remove( postKey );

			if ( prevData != null ) 
				_data.put( postKey, prevData ); // Move the data in Col[col1] to Cols[col2]
			if ( postData != null ) 
				_data.put( prevKey, postData ); // Move the data in Col[col2] to Cols[col1]
		}
	}

	
	// Return the values in a row of data starting from row. This method will not return the row header data.
	//
	public String[] getRowData ( int row )
	{
		String[] data = new String[ _numCols - 1 ];
		for ( int col = 1; col < _numCols; col++ ) {
			data [ col - 1 ] =(String) getValueAt ( row, col );
		}

		return data;
	}

	
	// Return the values in a column of data.
	//
	public String[] getColumnData ( int col )
	{
		String[] data = new String[ _numRows ];
		for ( int row = 0; row < _numRows; row++ ) {
			data [ row ] = (String) getValueAt ( row, col );
		}

		return data;
	}

	
	// Set a row of data to the "row" of the table. The array length can be [0, _numCols-1].
	//
	public void setRow( String[] rowData, int row )
	{
		if ( rowData == null ) return;

		int len = rowData.length;
		// Element i goes to model column i+1. Extra elements beyond the data columns are ignored.
		if ( len < _numCols - 1 ) len = len;
		else len = _numCols - 1;

		for ( int col = 0; col < len; col++ ) {
			String s = rowData[ col ];
			if ( s != null )
				setValueAt ( s, row, col + 1 );
			else
				setValueAt ( null, row, col + 1 );
		}
		fireTableRowsUpdated( row, row );  
	}

	
	// Set a column of data to the "col" of the table. The last array element always goes to the last row.
	//
	public void setColumn ( String[] columnData, int col )
	{
		if ( columnData == null ) return;

		int len = columnData.length;
		if ( len < _numRows ) len = len;
		else len = _numRows;

		for ( int row = 0; row < len - 1; row++ ) {
			String s = columnData [ row ];
			if ( s != null )
				setValueAt ( s, row, col );
			else
				setValueAt ( null, row, col );
		}

		// The last array element always goes to the action row. When the array is shorter than the
		// table, rows from len-1 to the second-last row are left as they were.
		String s = columnData [ columnData.length - 1 ];  // s is for the last row
		if ( s != null )
			setValueAt ( s, _numRows-1, col );
		else
			setValueAt ( null, _numRows - 1, col );
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////                Util Functions                 /////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	public Class getColumnClass( int col )
	{
	    return String.class;
	}
	
	
	// The row header column and the description/condition cells of the last row are not editable.
	//
	public boolean isCellEditable( int row, int col )
	{
		// Locking only affects cells that would otherwise be editable.
		if ((col == CIDX_ROW_HEADER) || (row == _numRows-1 && col < CIDX_TABLE_START)) {
			return false;
		}
 
		return !isLocked();
	}


	// Will not return row header.
	//
	public String[][] getStringArray()
	{
		int rows = _numRows;
		int cols = _numCols;

		String[][] stringArray = new String[rows][cols - 1];
		
		for ( int row = 0; row < rows; row++ ) {
			for (int col = 0 ;col < cols - 1 ; col++) {
				stringArray[row][col] = (String)getValueAt(row, col + 1);
				if (stringArray[row][col] == null)
					stringArray[row][col] = "";
			}
		}
		// The action row's first two cells are always reported as "" and "Actions", whatever the
		// model holds.
		stringArray[rows - 1][0] = "";
		stringArray[rows - 1][1] = "Actions";    
		
		return stringArray;
	}
	 

	public void setStringArray(String[][] table)
	{
		int rows, cols;

		// A null or empty table resizes to one row with no decision columns and writes no data.
		if ((table == null) || (table.length < 1)) {
			rows = 1;
			cols = CIDX_CONDITION + 1;
		}
		else {
			rows = table.length;
			cols = table[0].length + 1;
		}

		if ((rows < 1) || (cols < CIDX_CONDITION + 1))
			return;

		// Rows are removed from the top and added just above the action row. Columns are removed
		// from the first decision column onward and added at the end.
		int diffRows = rows - _numRows;

		if (diffRows > 0) {
			for (int row = 0; row < diffRows; row++)
				addRow();
		}
		else if (diffRows < 0) {
			for (int row = 0; row < -diffRows; row++)
				deleteRow(0);
		}

		int diffCols = cols - _numCols;

		if (diffCols > 0) {
			for (int col = 0; col < diffCols; col++)
				addColumn();
		}
		else if (diffCols < 0) {
			for (int col = 0; col < -diffCols; col++)
				deleteColumn( CIDX_TABLE_START );
		}

		// row header is not modified
		for ( int row = 0; row < rows - 1; row++ ) {
			for (int col = 1; col < cols ; col++ ) {
				setValueAt ( table[row][col-1] , row, col );
			}
		}

		// For the action row only decision cells are written, so its description and condition are
		// kept.
		for (int col = CIDX_TABLE_START; col < cols; col++) {
			setValueAt(table[rows - 1][col-1], rows-1, col);
		}
	}


	/**
	 * Gives the 1-based index of the last non-empty condition row plus one for the action row,
	 * with a minimum of 1. If row 2 is the last row with data, the result is 4.
	 */
	private int getValidRowCount()
	{
		int result = 1;

		for ( int row = _numRows - 2; row >= 0; row-- ) {
			boolean isValid = false;

			for ( int col = 1; col < _numCols; col++ ) {
				if ( getValueAt( row, col ) != null ) {
					isValid = true;
					break;
				}
			}

			if ( isValid == true ) {
				result = row + 1 + 1; // converting indexing from 0 to 1, and add 1 for last row.
				break;
			}
		}

		return result;
	}

	
	/**
	 * Gives the model index of the last non-empty decision column, which equals the count of data
	 * columns up to it. The minimum of 2 covers the description and condition columns. Data in col
	 * 5 gives 5.
	 */
	private int getValidColumnCount()
	{
		int result = 2;

		for ( int col = _numCols - 1; col >= CIDX_TABLE_START; col-- ) {
			boolean isValid = false;

			for ( int row = 0; row < _numRows; row++ ) {
				if ( getValueAt( row, col ) != null ) {
					isValid = true;
					break;
				}
			}

			if ( isValid == true ) {
				result = col;
				break;
			}
		}

		return result;
	}


	/**
     * Installs the key handler on both cell editors.
     */
	public void setKeyHandler(TruthTableCellKeyHandler keyHandler)
	{
		textAreaEditor.setKeyHandler(keyHandler);
		trueFalseEditor.setKeyHandler(keyHandler);
	}
 

    /**
     * This method is used to revert back the operation of setKeyHandler.
     */
	public void unsetKeyHandler(TruthTableCellKeyHandler keyHandler)
	{
		textAreaEditor.unsetKeyHandler(keyHandler);
		trueFalseEditor.unsetKeyHandler(keyHandler);
	}
   

	public void setShadeMode(int shadeMode)
	{
		trueFalseRenderer.setShadeMode(shadeMode);
	}


	/*
         * This method is used to calculate the index of the column
         * that starts displaying from the first column.
         * This is being used to make the start column to start from 0.
         */
	public int transformColumnNumber( int oldCol )
	{
		return (oldCol - 1);
	}
   

	/*
         * Returns the transition type and 1-based index of the given cell:
         * decision type for table columns, condition type otherwise.
         * Both are -1 if neither applies.
         */   
	public int[] getCellTypeAndIndex( int row, int col )
	{
		int[] typeAndIndex = new int[2];
		typeAndIndex[0] = -1;
		typeAndIndex[1] = -1;

		if (col >= CIDX_TABLE_START) {
			typeAndIndex[0] = DECISION_TRANSITION_TYPE;
			typeAndIndex[1] = col - CIDX_TABLE_START + 1;
			return typeAndIndex;
		}
		else if (row >= 0) {
			typeAndIndex[0] = CONDITION_TRANSITION_TYPE;
			typeAndIndex[1] = row + 1;
		}
		return typeAndIndex;
	}
}
