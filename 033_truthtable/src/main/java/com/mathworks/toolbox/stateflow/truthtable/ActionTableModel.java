package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Model for the action table: column 0 holds the one-based row number, column 1 the description
 * and column 2 the action. Cells are stored sparsely under "row,col" keys, and an empty cell has
 * no entry, so getValueAt returns null for it.
 */
class ActionTableModel extends AbstractTableModel {
    // the number of  rows in the action table
    private int _numRows;

    // the number of columns in the action table
    private static final int _numCols = 3;

    // hash table for storing the actual tabular data
    private Hashtable _data;
    /**
     * Only isCellEditable reads this flag. setValueAt and the row operations still change data
     * while the table is locked.
     */
    private boolean _locked;

    private TableColumnModel _columnModel;
    /**
     * Holds all three columns, while _columnModel holds only description and action. The
     * description and action TableColumn objects are shared by both models.
     */
    private TableColumnModel _rowHeaderColumnModel;
    private TruthTableCellEditor textAreaEditor = new TruthTableCellEditor();
    private TruthTableRowHeaderRenderer firstColumnRenderer;
    private TruthTableColumnHeaderRenderer columnHeaderRenderer;
    private static ResourceBundle res = ResourceBundle
            .getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    /**
     * Value replaced by the latest setValueAt, or null if that cell was empty.
     */
    private String lastCellValue;

    public static final int CIDX_ROW_HEADER = 0;
    public static final int CIDX_DESCRIPTION = CIDX_ROW_HEADER + 1;
    public static final int CIDX_ACTION = CIDX_DESCRIPTION + 1;

    public static final int ACTION_TRANSITION_TYPE = 1;

    /**
     * Each inner array gives description then action, so a row shorter than two entries throws. A
     * zero-length array gives zero rows, unlike the int constructor. Row numbers are written
     * afterwards by initializeTableModel.
     */
    public ActionTableModel(final String[][] cells) {
        _numRows = cells.length;
        _data = new Hashtable();

        for (int rowIdx = 0; rowIdx < cells.length; rowIdx++) {
            for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
                setValueAt(cells[rowIdx][colIdx - CIDX_DESCRIPTION], rowIdx, colIdx);
            }
        }

        initializeTableModel();
    }

    public ActionTableModel(final int numRows) {
        // At least one row is always kept.
        _numRows = (numRows >= 1) ? numRows : 1;
        _data = new Hashtable();
        initializeTableModel();
    }

    public ActionTableModel() {
        _numRows = 1;
        _data = new Hashtable();
        initializeTableModel();
    }

    private void initializeTableModel() {
        _locked = false;
        TruthTableCellRenderer renderer = new TruthTableCellRenderer(false);

        firstColumnRenderer = new TruthTableRowHeaderRenderer();
        firstColumnRenderer.setConditionTable(false);
        firstColumnRenderer.setColumnToolTipOffset(CIDX_DESCRIPTION);

        columnHeaderRenderer = new TruthTableColumnHeaderRenderer();

        _columnModel = new DefaultTableColumnModel();
        _rowHeaderColumnModel = new DefaultTableColumnModel();
        TableColumn column;

        {
            column = new TableColumn(CIDX_ROW_HEADER, 30, firstColumnRenderer, null);
            column.setMaxWidth(30);
            column.setMinWidth(30);
            column.setHeaderValue("#");
            column.setHeaderRenderer(columnHeaderRenderer);
            _rowHeaderColumnModel.addColumn(column);
        }

        {
            column = new TableColumn(CIDX_DESCRIPTION, 160, renderer, textAreaEditor);
            column.setMinWidth(80);
            column.setHeaderValue(res.getString("truthTable.ActionTableDescriptionText"));
            column.setHeaderRenderer(columnHeaderRenderer);
            _columnModel.addColumn(column);
            // The same column goes into both models, so width changes show in both.
            _rowHeaderColumnModel.addColumn(column);
        }

        {
            column = new TableColumn(CIDX_ACTION, 390, renderer, textAreaEditor);
            column.setMinWidth(80);
            column.setHeaderValue(res.getString("truthTable.ActionTableActionText"));
            column.setHeaderRenderer(columnHeaderRenderer);
            _columnModel.addColumn(column);
            _rowHeaderColumnModel.addColumn(column);
        }

        // Fills column 0 with "1".."n" for every row.
        updateRowHeaderIndex(0);
    }

    /**
     * Get the column model associated with the columns of the table. See class
     * TableColumnModel and TableColumn for details.
     * 
     * @return TableColumnModel object.
     */
    public TableColumnModel getColumnModel() {
        return _columnModel;
    }

    /**
     * Get the column model associated with the row header. See class
     * TableColumnModel and TableColumn for details.
     * 
     * @return TableColumnModel object.
     */
    public TableColumnModel getRowHeaderColumnModel() {
        return _rowHeaderColumnModel;
    }

    /**
     * lock the table so user can't modify its content
     */
    public void lock() {
        _locked = true;
    }

    /**
     * unlock the table so user can modify its content
     */
    public void unlock() {
        _locked = false;
    }

    /**
     * check to see if the table content is locked to edit
     * 
     * @return true if it's locked, otherwise false
     */
    private boolean isLocked() {
        return _locked;
    }

    public int getColumnCount() {
        return _numCols;
    }

    public int getRowCount() {
        return _numRows;
    }

    public String getColumnName(final int column) {
        // A negative index is treated as the row header. A positive index is shifted down by one
        // because _columnModel has no header column.
        if (column >= getColumnCount()) {
            System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
            return null;
        } else if (column <= 0) {
            return (String) _rowHeaderColumnModel.getColumn(0).getHeaderValue();
        } else {
            return (String) _columnModel.getColumn(column - 1).getHeaderValue();
        }
    }
    
    
    public String getLastCellValue() {
        return lastCellValue;
    }

    public Object getValueAt(int row, int col) {
        return _data.get(getHashKey(row, col));
    }

    /**
     * A non-String value throws ClassCastException. Text is trimmed, and a value that is empty
     * after trimming removes the entry instead of storing "".
     */
    public void setValueAt(Object value, int row, int col) {
        String str;
        if (value == null) {
            str = "";
        } else {
        	// Strip leading and trailing whitespace.
        	str = ((String) value).trim();
        }

        // Remove or add object to the hash table depending on whether the
        // input values is an empty string or not.
        Object oldValue;
        if (str.length() > 0) {
            oldValue = _data.put(getHashKey(row, col), str);
        } else {
            oldValue = _data.remove(getHashKey(row, col));
        }
        
        // Set even when nothing changed, so it always reflects the call just made.
        lastCellValue = (String)oldValue;

        // Fire table event if the string is different.
        if (!str.equals(oldValue) && !(oldValue == null && str.length() == 0)) {
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * @return key for the hash table for accessing the table value of a cell at
     *         row r and col c.
     * @param r
     * @param c
     */
    private Object getHashKey(int r, int c) {
        // Row 2, column 1 gives "2,1". The comma keeps pairs such as (1,12) and (11,2) distinct.
        return new String(r + "," + c);
    };

    /**
     * Update the values in row header column.
     * 
     * @param index
     *            where the change started
     */
    private void updateRowHeaderIndex(int index) {
        for (int rowIdx = index; rowIdx < _numRows; rowIdx++) {
            _data.put(getHashKey(rowIdx, 0), String.valueOf(rowIdx + 1));
        }
    }

    /**
     * Delete a row and associated data of all cells in that row from the table.
     * 
     * @param rowToDelete
     *            to be deleted
     */
    public void deleteRow(final int rowToDelete) {
        // Out-of-range indices are ignored silently.
        if (rowToDelete < 0 || rowToDelete >= _numRows) {
            return;
        }

        // Column 0 is shifted too, but its numbers are rewritten below. Every key at or after the
        // deleted row is removed before being moved, so no stale entry is left under the old last
        // row.
        for (int colIdx = 0; colIdx < _numCols; colIdx++) {
            // Delete row and shift all the rows below by 1.
            _data.remove(getHashKey(rowToDelete, colIdx));
            for (int rowIdx = rowToDelete + 1; rowIdx < _numRows; rowIdx++) {
                Object obj = _data.remove(getHashKey(rowIdx, colIdx));
                if (obj != null) {
                    _data.put(getHashKey(rowIdx - 1, colIdx), obj);
                }
            }
        }

        _numRows--;
        updateRowHeaderIndex(rowToDelete);
        fireTableRowsDeleted(rowToDelete, rowToDelete);
    }

    /**
     * Append a row to the last row
     */
    public void addRow() {
        _numRows++;
        updateRowHeaderIndex(_numRows - 1);
        fireTableRowsInserted(_numRows - 1, _numRows - 1);
    }

    /**
     * Add a row to the table at row with index rowToInsert.
     * 
     * @param rowToInsert
     */
    public void addRow(int rowToInsert) {
        // rowToInsert equal to _numRows is allowed and appends. Rows are shifted bottom-up so that
        // no entry is overwritten before it moves. With 3 rows and an insert at 1, row 2 goes to
        // 3, row 1 to 2, and row 1 is left empty. Column 0 is skipped because updateRowHeaderIndex
        // renumbers it.
        if (rowToInsert > _numRows || rowToInsert < 0) {
            return;
        }

        for (int colIdx = 1; colIdx < _numCols; colIdx++) {
            for (int rowIdx = _numRows; rowIdx > rowToInsert; rowIdx--) {
                Object obj = _data.remove(getHashKey(rowIdx - 1, colIdx));
                if (obj != null) {
                    _data.put(getHashKey(rowIdx, colIdx), obj);
                }
            }
        }

        _numRows++;
        updateRowHeaderIndex(rowToInsert);
        fireTableRowsInserted(rowToInsert, rowToInsert);
    }

    /**
     * Move a row and its data to a new position.
     * 
     * @param srcRowIdx
     *            index
     * @param desRowIdx
     *            index
     */
    public void moveRow(int srcRowIdx, int desRowIdx) {
        // Rotates the rows between src and des. Moving 0 to 2 turns A,B,C into B,C,A. Row numbers
        // in column 0 are untouched.
        if (srcRowIdx == desRowIdx)
            return;

        if (srcRowIdx < 0 || desRowIdx < 0 || srcRowIdx >= _numRows || desRowIdx >= _numRows) {
            return;
        }

        int direction = (srcRowIdx < desRowIdx) ? 1 : -1;

        for (int colIdx = 1; colIdx < _numCols; colIdx++) {
            // Taking the source value out first frees its slot. Each destKey in the loop is then
            // already empty, so a null neighbour correctly leaves an empty cell.
            Object startObj = _data.remove(getHashKey(srcRowIdx, colIdx));
            for (int rowIdx = srcRowIdx; rowIdx != desRowIdx; rowIdx += direction) {
                Object destKey = getHashKey(rowIdx, colIdx);
                Object srcKey = getHashKey(rowIdx + direction, colIdx);

                Object obj = _data.remove(srcKey);
                if (obj != null) {
                  _data.put(destKey, obj);

                }
            }
            if (startObj != null) {
                _data.put(getHashKey(desRowIdx, colIdx), startObj);
            }
        }
        fireTableRowsUpdated(Math.min(srcRowIdx, desRowIdx), Math.max(srcRowIdx, desRowIdx));
      

    }

    public void switchRow(int srcRowIdx, int desRowIdx) {
        if (srcRowIdx == desRowIdx)
            return;

        if (srcRowIdx < 0 || desRowIdx < 0 || srcRowIdx >= _numRows || desRowIdx >= _numRows) {
            return;
        }

        // Both entries are removed before either is put, so an empty cell on one side leaves the
        // other side empty.
        for (int colIdx = 1; colIdx < _numCols; colIdx++) {
            Object key1 = getHashKey(srcRowIdx, colIdx);
            Object key2 = getHashKey(desRowIdx, colIdx);
            Object value1 = _data.remove(key1);
            Object value2 = _data.remove(key2);

            if (value1 != null) {
                _data.put(key2, value1);
            }

            if (value2 != null) {
                _data.put(key1, value2);
            }
        }

        fireTableRowsUpdated(srcRowIdx, srcRowIdx);
        fireTableRowsUpdated(desRowIdx, desRowIdx);
    }

    /**
     * Get the data associated with a row.
     * 
     * @param rowIdx
     *            to get data
     * @return String array of the data associated with rowIdx.
     */
    public String[] getRowData(final int rowIdx) {
        // Holds description and action. Empty cells stay null here, unlike getStringArray.
        String strArray[] = new String[_numCols - 1];
        for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
            strArray[colIdx - CIDX_DESCRIPTION] = (String) getValueAt(rowIdx, colIdx);
        }
        return strArray;
    }

    /**
     * Set the whole row with cell array input. The string array holds the
     * description and action values, without the row header.
     * 
     * @param strArray
     *            string that contains the cell values to be set.
     * @param rowIdx
     *            for the row to be set.
     */
    public void setRow(final String[] strArray, final int rowIdx) {
        // A null array is ignored. An array shorter than two entries throws.
        if (strArray == null) {
            return;
        }

        for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
            if (strArray[colIdx - CIDX_DESCRIPTION] != null) {
                setValueAt(strArray[colIdx - CIDX_DESCRIPTION], rowIdx, colIdx);
            } else {
                setValueAt(null, rowIdx, colIdx);
            }
        }

        fireTableRowsUpdated(rowIdx, rowIdx);
    }

    public Class getColumnClass(int c) {
        return String.class;
    }

    /**
     * Pass the Key Hander into the textAreaEditor so that upon editing text in
     * text box next time, the key handle deletegate will also respond with the
     * shortcuts.
     * 
     * @param keyHandler
     *            to be passed to the celleditor's delegate
     */
    public void setKeyHandler(final TruthTableCellKeyHandler keyHandler) {
        textAreaEditor.setKeyHandler(keyHandler);
    }

    /**
     * Unset the Key Hander from the textAreaEditor so that upon editing text in
     * text box next time, the key handle deletegate will remove the previously
     * registered shortcuts.
     * 
     * @param keyHandler
     *            to be uset from the celleditor's delegate
     */
    public void unsetKeyHandler(final TruthTableCellKeyHandler keyHandler) {
        textAreaEditor.unsetKeyHandler(keyHandler);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == CIDX_ROW_HEADER) {
            return false;
        } else {
            return !isLocked();
        }
    }

    /**
     * Returns _numRows x 2 values, with empty cells given as "".
     */
    public String[][] getStringArray() {
        /* Convert the Hashtable to an array of strings */
        int numRows = _numRows;
        int numCols = _numCols - 1;
        String flatStringArray[][] = new String[numRows][numCols];

        for (int rowIdx = 0; rowIdx < numRows; rowIdx++) {
            for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
                flatStringArray[rowIdx][colIdx - CIDX_DESCRIPTION] = (String) getValueAt(rowIdx,
                        colIdx);
                if (flatStringArray[rowIdx][colIdx - CIDX_DESCRIPTION] == null) {
                    flatStringArray[rowIdx][colIdx - CIDX_DESCRIPTION] = "";
                }
            }
        }
        return flatStringArray;
    }

    public void setStringArray(final String[][] strArray) {
        // Null or empty input means zero rows, and the table is then emptied completely. Only the
        // first row's length is checked.
        int numRows = strArray == null || strArray.length < 1 ? 0 : strArray.length;
        if ((numRows >= 1) && (strArray[0].length != _numCols - 1)) {
            return; // invalid dimension
        }
       
        // With 3 current rows and 5 new ones, bias is 2 and two rows are appended. Deleting always
        // from row 0 is fine because every remaining cell is overwritten below.
        int bias = numRows - _numRows;
        
        if (bias > 0) {
           for (int i = 0; i < bias; i++) {
        	   addRow();
           }
        } else if (bias < 0) {
           for (int i = 0; i < -bias; i++) {
        	   deleteRow(0);
           }
        }

        /* for each row in the table */
        for (int rowIdx = 0; rowIdx < numRows; rowIdx++) {
            for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
                setValueAt(strArray[rowIdx][colIdx - CIDX_DESCRIPTION], rowIdx, colIdx);
            }
        }
    }

    /**
     * Get the valid row count, that is, return the maximum row index of
     * all the rows that have user inputs.
     * 
     * @return the valid rows
     */
    private int getValidRowCount() {
        // Scans from the bottom. With 5 rows and only rows 0 and 3 filled, the result is 4.
        // All-empty gives 0.
        for (int rowIdx = _numRows - 1; rowIdx >= 0; rowIdx--) {
            boolean rowFoundRow = false;
            for (int colIdx = CIDX_DESCRIPTION; colIdx < _numCols; colIdx++) {
                if (getValueAt(rowIdx, colIdx) != null) {
                    rowFoundRow = true;
                    break;
                }
            }
            if (rowFoundRow == true) {
                return rowIdx + 1;
            }
        }
        return 0;
    }
    
    /**
     * Get the cell type and index of cell at (row, col) in table.
     * retArray = [type, idx], where type is ACTION_TRANSITION_TYPE and idx
     * is the one-based row number.
     *           
     * If row is negative, it returns [-1,-1].
     * 
     * @param row index
     * @param col index
     * @return cell type index pair
     */
    public int[] getCellTypeAndIndex(final int row, final int col) {
        int[] retArray = new int[2];
        retArray[0] = -1;
        retArray[1] = -1;
        
        if (row < 0) {
            return retArray;
        } 
        retArray[0] = ACTION_TRANSITION_TYPE;
        // Adding CIDX_DESCRIPTION (1) turns the zero-based row into the one-based number. col is
        // not used.
        retArray[1] = row + CIDX_DESCRIPTION;
        
        return retArray;
    }
}
