package com.mathworks.mde.filebrowser;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model decorator that presents the file view model in sorted order,
 * with support for sorting by date.
 */
public class FileViewSortDecorator implements TableModel, TableModelListener {
    private TableModel realModel;
    
    /**
     * indexes[visualRow] holds the model row shown at that position, e.g. [2,0,1] shows model row
     * 2 first.
     */
    private int[] indexes; // mapping from visual index (row in table view) to real index (row in table model)
    private boolean fSortedForwards = true; // whether the last sort was forwards
    
    public FileViewSortDecorator(TableModel realModel) {
        // Checked first because the constructor immediately registers itself on the model.
        if (realModel == null) {
            throw new IllegalArgumentException("null models are not allowed");
        }
        
        this.realModel = realModel;
        this.realModel.addTableModelListener(this);
        
        // start unsorted
        allocate();
    }
    
    
    // return icon for sortModel row
    public ImageIcon getIconAt(int aRow) {
        // Locks realModel, as getValueAt and sort do, so the mapping is not reallocated while one
        // of them reads it.
        synchronized(realModel) { 
            // The mapping is rebuilt only when the model has grown; a model that has shrunk keeps
            // the longer mapping.
            if ((indexes == null) || (realModel.getRowCount() > indexes.length)) { // check if it was created, or changed size
                allocate(); // assume our model changed its size (number of rows)
            }
            
            // Rows outside the mapping return null here and "" from getValueAt, instead of
            // throwing.
            if (aRow >= indexes.length || aRow < 0) { // row out of range
                return null;
            }
        
            // realModel must be a FileViewTableModel. The constructor accepts any TableModel, so
            // this cast fails for other types.
            return ((FileViewTableModel) realModel).getIconAt(indexes[aRow]);
        }
    }
    
    
    // get value for sortModel row/column
    public Object getValueAt(int aRow, int aColumn) {
        synchronized(realModel) { 
            if ((indexes == null) || realModel.getRowCount() > indexes.length) { // check if it was created, or changed size
                allocate(); // assume our model changed its size (number of rows)
            }
            
            if (aRow >= indexes.length || aRow < 0) { // row out of range
                return "";
            }
            return ((FileViewTableModel) realModel).getValueAt(indexes[aRow], aColumn);
        }
    }
    
    
    /**
     * Allow setting values, for editing of filename
     */
    public void setValueAt(Object value, int row, int column) {
        if ((indexes == null) || realModel.getRowCount() > indexes.length) { // check if it was created, or changed size
            allocate(); // assume our model changed its size (number of rows)
        }
        ((FileViewTableModel) realModel).setValueAt(value, indexes[row], column);
        // An edit such as a rename may add rows, so the mapping is resynchronised afterwards.
        if (realModel.getRowCount() > indexes.length) {
            allocate();
        }
    }
    
    
    /**
     * The mapping is not updated on model events; the size checks in the accessors pick up growth
     * lazily.
     */
    public void tableChanged(TableModelEvent e) {
    }
    
    
    /**
     * @return whether the last sort was forwards
     */
    boolean getSortDirection() {
        return fSortedForwards;
    }
    
    
    /**
     * Sort the index mapping by the given column.
     */
    
    public void sort(int column, boolean forward) {
        synchronized(realModel) { 
            if ((indexes == null) || realModel.getRowCount() > indexes.length) { // check if someone changed size
                allocate();
            }
            
            int max = getRowCount();
            // Set before sorting because compare reads it. Folders compare lower in a forward sort
            // and higher in a backward sort, so folders come first in both directions.
            fSortedForwards = forward;
            if (forward) { // sort forwards
                // upward bubble sort
                for (int i = max; i > 0; i--) {
                    // Moves the largest of rows 0..i-1 into slot i-1, which yields ascending
                    // order. This takes n(n-1)/2 compares, about 500,000 for 1000 rows.
                    for (int j = i - 1; j > 0; j--) {
                        // compare from column with
                        // values not yet in correct order and swap rows
                        if (compare(indexes[i - 1], indexes[j - 1], column) < 0) {
                            swap(j - 1, i - 1);
                        }
                        
                    }
                }
            } else { // sort from column descending order
                // downward bubble sort
                for (int i = 0; i < max; i++) {
                    // Moves the largest of rows i..max-1 into slot i, which yields descending
                    // order.
                    for (int j = i + 1; j < max; j++) {
                        // swap incorrectly ordered pairs during a descending sort
                        if (compare(indexes[i], indexes[j], column) < 0) {
                            swap(i, j);
                        }
                    }
                }
            } // end else sort in reverse order
        }
    } // end sort
    
    
    /**
     * Swap two entries of the index mapping.
     */
    public void swap(int i, int j) {
        // Only mapping entries are swapped; the model's rows never move.
        int tmp = indexes[i];
        indexes[i] = indexes[j];
        indexes[j] = tmp;
    } // end swap
    
    
    /**
     * Compare the values in row aRow1, and aRow2
     * @param aRow1 - row in the table model
     * @param aRow2 - row in the table model
     * @param alternateColumn - column to compare
     * @return negative value if aRow1 sorts before aRow2, zero if they are equal and a positive
     *         value otherwise; when only one row is a folder, the folder comes first for a
     *         forwards sort and last otherwise.
     */
    public int compare(int aRow1, int aRow2, int alternateColumn) {
        // get the two values we are comparing
        Object value1 = realModel.getValueAt(aRow1, alternateColumn);
        Object value2 = realModel.getValueAt(aRow2, alternateColumn);
        
        // are the rows folders?
        boolean isFolder1 = ((FileViewTableModel) realModel).isFolder(aRow1);
        boolean isFolder2 = ((FileViewTableModel) realModel).isFolder(aRow2);
        
        long mod1 = 0;
        long mod2 = 0;
        int ret = 0;
        
        // Dates are compared by their raw modification value rather than the displayed text.
        // Comparing instead of subtracting cannot overflow a long.
        if (alternateColumn == 2) { // column 2 holds the modification date
            mod1 = ((FileViewTableModel) realModel).getModForRow(aRow1);
            mod2 = ((FileViewTableModel) realModel).getModForRow(aRow2);
            ret = ((mod2 < mod1) ? 1 : ((mod1 < mod2) ? -1 : 0));
            
        } else {
            // Lower-casing makes the name order case-insensitive.
            String name1 = value1.toString().toLowerCase();
            String name2 = value2.toString().toLowerCase();
            // Comparing name2 to name1 and inverting gives the sign of name1 versus name2. For
            // example, "a" against "b" gives -1, so "a" sorts first.
            ret = name2.compareTo(name1);
            ret = ((ret < 0) ? 1 : ((ret > 0) ? -1 : 0));
        }
        
        // Rows that tie on a non-name column, such as two files of equal size, fall back to
        // filename order.
        if (ret == 0 && alternateColumn != 0) {
            // Alphabetic compare of the filename if date, size etc. value are the same.
            value1 = realModel.getValueAt(aRow1, 0); //filename column
            value2 = realModel.getValueAt(aRow2, 0); //filename column
            
            String name1 = value1.toString().toLowerCase();
            String name2 = value2.toString().toLowerCase();
            ret = name2.compareTo(name1);
            ret = ((ret < 0) ? 1 : ((ret > 0) ? -1 : 0));
            
        }
        
        // based on folder status
        if ((isFolder1 && isFolder2) || (!isFolder1 && !isFolder2)) { // keep size or date order
            
        } else { // 1 is a folder and the other is not
            // When exactly one row is a folder, that decides the result regardless of the column
            // comparison.
            if (fSortedForwards) {
                ret = (isFolder1 ? -1 : ((isFolder2) ? 1 : ret));
            } else {
                ret = (isFolder1 ? 1 : ((isFolder2) ? -1 : ret));
            }
        }
        return ret;
    } // end compare method
    
    
    /**
     * Discard the index mapping.
     */
    void clearAllocation() {
        // With the mapping discarded, the next access rebuilds an unsorted identity mapping.
        indexes = null;
    }
    
    
    void allocate() {
        int rowCount = getRowCount();
        int[] tmp = new int[rowCount]; // create a buffer as big as our data
        // keep the old mapping where possible
        for (int i = 0; i < tmp.length; i++) {
            // The existing prefix is kept and new rows are appended in model order. For example,
            // old [2,0,1] with 4 rows becomes [2,0,1,3].
            if (indexes == null || i >= indexes.length) // use old values if possible as they may be sorted
                tmp[i] = i; // new rows go to the end
            else {
                tmp[i] = indexes[i];
            }
        }
        
        // setup our indexes into view
        indexes = tmp;
    }
    
    
    /**
     * @return the number of rows in the underlying model
     */
    public int getRowCount() {
        return realModel.getRowCount();
    }
    
    
    /**
     * @return the number of columns in the underlying model
     */
    public int getColumnCount() {
        return realModel.getColumnCount();
    }
    
    
    public String getColumnName(int aColumn) {
        return realModel.getColumnName(aColumn);
    }
    
    
    public Class getColumnClass(int aColumn) {
        return realModel.getColumnClass(aColumn);
    }
    
    
    /*
     * Allow getting of editing info from unsorted model
     */
    public boolean isCellEditable(int aRow, int aColumn) {
        if ((indexes == null) || realModel.getRowCount() > indexes.length) { // check if it was created, or changed size
            allocate(); // assume our model changed its size (number of rows)
        }
        return realModel.isCellEditable(indexes[aRow], aColumn);
    }
    
    
    public void addTableModelListener(TableModelListener l) {
        // Listeners are attached to the real model, so the events they receive carry model row
        // indexes, not sorted ones.
        realModel.addTableModelListener(l);
    }
    
    
    public void removeTableModelListener(TableModelListener l) {
        realModel.removeTableModelListener(l);
    }
    
    
    void stopSortRequest() {
    }
    
} // end FileViewSortDecorator
