/*
 * Shows the rows of a wrapped table model in a chosen order by routing each displayed row through
 * the indexes array, so the wrapped model itself is never reordered. Accessors rebuild that array
 * with allocate when it is null or shorter than the model's row count. sort reorders only the
 * array, using compare, which orders rows by lowercase text or by modification time, breaks ties
 * by name, and keeps folders ahead of files. getIconAt, removeRow and compare cast the wrapped
 * model to FileViewTableModel, so the model passed in must be one for those calls to work.
 * Listener registration is passed on to the wrapped model.
 */
package com.mathworks.mde.filebrowser;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Wraps the real table model and presents its rows in sorted order
 */
public class FileViewSortDecorator implements TableModel, TableModelListener
{

    // The real model
    private TableModel realModel;

    // Pointer to the properly sorted instances
    private int[] indexes;
    
    // Direction of the last sort (true for forwards)
    private boolean fSortedForwards = true;

    public FileViewSortDecorator(TableModel theModel)
    {

        if(theModel == null)
        {
            throw new IllegalArgumentException("null models are not allowed");
        }
        realModel = theModel;
        realModel.addTableModelListener(this);
        // Builds the first mapping, which is the identity: displayed row i maps to model row i.
        allocate();
    }

    /**
     * Returns the icon for the item at theItem location, or null if the
     * location is out of range
     */
    public ImageIcon getIconAt(int theItem)
    {
        synchronized(realModel)
        {
            // Rebuilds the mapping first if the model has gained rows, so that newly added rows
            // can be reached.
            if(indexes == null || (realModel.getRowCount() > indexes.length))
            {
                allocate();
            }

            ImageIcon returnVal;
            // A row out of range gives null instead of an exception.
            if((theItem >= indexes.length) || (theItem < 0))
            {
                returnVal = null;
            }
            else
            {
                returnVal = ((FileViewTableModel) realModel).getIconAt(
                                              indexes[theItem]);
            }
            return returnVal;
        }
    }

    public Object getValueAt(int aRow, int aColumn)
    {

        synchronized(realModel)
        {
            if(indexes == null || (realModel.getRowCount() > indexes.length))
            {
                allocate();
            }

            Object returnVal;
            if((aRow >= indexes.length) || (aRow < 0))
            {
                // A row out of range reads as an empty string, so the table does not fail on a
                // stale row number.
                returnVal = "";
            }
            else
            {

                returnVal = realModel.getValueAt(indexes[aRow], aColumn);
            }
            return returnVal;
        }
    }

    public void removeRow(int aRow)
    {
        if(indexes == null)
        {
            allocate();
        }
        if((aRow >= indexes.length) || (aRow < 0))
        {
            return;
        }
        else
        {
            ((FileViewTableModel) realModel).removeRow(indexes[aRow]);
            // The mapped model row is removed first. deallocate then drops display entry aRow and
            // moves the higher model indices down by one. Example: [1,2,0] with row 0 removed
            // gives [1,0].
            deallocate(aRow);
        }
    }

    public void setValueAt(Object value, int row, int column)
    {
        if(indexes == null || (realModel.getRowCount() > indexes.length))
        {
            allocate();
        }

        // The second check picks up any rows that the model gained as a result of this set.
        realModel.setValueAt(value, indexes[row], column);

        if(realModel.getRowCount() > indexes.length)
        {
            allocate();
        }
    }

    public void tableChanged(TableModelEvent e)
    {
    }

    /**
     * Returns the direction of the most recent sort; it starts as true.
     */
    boolean getSortDirection()
    {
        return fSortedForwards;
    }

    public void sort(int theColumn, boolean direction)
    {
        synchronized(realModel)
        {
            if(indexes == null || (realModel.getRowCount() > indexes.length))
            {
                allocate();
            }

            int max = getRowCount();
            // This is set before the loops because compare reads fSortedForwards to decide where
            // folders go.
            fSortedForwards = (direction);

            if(fSortedForwards)
            {

                // Sort ascending
                for(int m = max; m > 0; m--)
                {
                    // Each later entry that compares smaller is swapped forward, so position m-1
                    // ends up holding the largest of positions 0..m-1. This is a quadratic
                    // exchange sort.
                    for(int k = m - 1; k > 0; k--)
                    {
                        if(compare(indexes[m - 1], indexes[k - 1], theColumn) < 0)
                        {
                            swap(k - 1, m - 1);
                        }
                    }
                }

            }
            else
            {

                // Sort descending
                for(int j = 0; j < max; j++)
                {
                    // Mirror of the ascending pass: position j ends up holding the largest of the
                    // remaining entries, so larger rows come first.
                    for(int l = j + 1; l < max; l++)
                    {
                        if(compare(indexes[j], indexes[l], theColumn) < 0)
                        {
                            swap(j, l);
                        }
                    }
                }
            }
        }
    }

    public void swap(int a, int b)
    {

        int tmp = indexes[a];
        indexes[a] = indexes[b];
        indexes[b] = tmp;
    }

    // Here we perform the comparison checks
    public int compare(int ai, int bi, int theColumn)
    {
        Object o1 = realModel.getValueAt(ai, theColumn),
               o2 = realModel.getValueAt(bi, theColumn),
               o3 = null;

        // Take folder priority into consideration
        boolean aIsFolder = ((FileViewTableModel) realModel).isFolder(ai);
        boolean bIsFolder = ((FileViewTableModel) realModel).isFolder(bi);

        int aVal = 0;
        int bVal = 0;

        int returnVal;
        // column 2 holds the modification date
        if(theColumn != 2)
        {
            // The operands are reversed and then the sign is flipped, so the result is o1 against
            // o2, clamped to -1, 0 or 1. Example: "B" against "a" gives 1, so "B" sorts after "a".
            int holder = o2.toString().toLowerCase().compareTo(o1.toString().
                                                             toLowerCase());
            returnVal = (holder < 0) ? 1 : ((holder > 0) ? -1 : 0);
        }
        else
        {
            // if not alphabetic, must be date, so do modTime test
            returnVal = 0;
            // Column 2 compares raw modification times rather than the displayed text.
            long o1Long = ((FileViewTableModel) realModel).getModForRow(ai);
            long o2Long = ((FileViewTableModel) realModel).getModForRow(bi);

            if(o2Long < o1Long)
            {
                returnVal = 1;
            }
            else if(o1Long < o2Long)
            {
                returnVal = -1;
            }
            else
            {
                returnVal = 0;
            }
        }
        // if equal then fall back to the alphabetical comparison of the names.
        if((returnVal == 0) && (theColumn != 0))
        {
            // A tie on any column other than the name falls back to comparing names, so the order
            // of equal dates or sizes does not depend on the order of the swaps.
            o1 = realModel.getValueAt(ai, 0);
            o3 = realModel.getValueAt(bi, 0);

            // do the alphabetical comparison
            int holder = o3.toString().toLowerCase().compareTo(o1.toString().
                                                             toLowerCase());
            returnVal = (holder < 0) ? 1 : ((holder > 0) ? -1 : 0);
        }

        // this is the folder-priority if-else-block that overwrites any previous returnVal value
        if((aIsFolder && bIsFolder) || (!aIsFolder && !bIsFolder))
        {
            // keep returnVal's current value
        }
        else if(fSortedForwards)
        {
            returnVal = 0;
            returnVal = (aIsFolder) ? -1 : ((bIsFolder) ? 1 : returnVal);
        }
        else
        {
            // reversed for the backwards direction
            returnVal = 0;
            returnVal = (aIsFolder) ? 1 : ((bIsFolder) ? -1 : returnVal);
        }
        return returnVal;
    }

    void stopSortRequest()
    {
    }

    void clearAllocation()
    {
        indexes = null;
    }

    void deallocate(int row)
    {
        // Assumes indexes is set and row is in range; the result is one entry shorter.
        int[] newIndex = new int[indexes.length - 1];
        int count = 0;

        for(int i = 0; i < indexes.length; i++)
        {
            if(indexes == null)
            {
                newIndex[i] = i;
            }
            else
            {
                if(i == row)
                {
                    // skip the removed row
                }
                else
                {
                    // Model indices above the removed one shift down to match the model after its
                    // removal.
                    if(indexes[i] > indexes[row])
                    {
                        indexes[i]--;
                    }
                    newIndex[count] = indexes[i];
                    count++;
                }
            }
        }
        indexes = newIndex;
    }

    void allocate()
    {

        // Keeps the existing order for positions the old array covered and fills new positions
        // with the identity. Example: [2,0,1] with 5 model rows gives [2,0,1,3,4]. When the model
        // shrinks, the array is cut short.
        int[] newIndex = new int[getRowCount()];
        int i = 0;

        while(i < newIndex.length)
        {
            if(indexes != null && i < indexes.length)
            {
                newIndex[i] = indexes[i];
            }
            else
            {
                newIndex[i] = i;
            }
            i++;
        }
        indexes = newIndex;
    }

    // Find out how many rows are displayed
    public int getRowCount()
    {
        return realModel.getRowCount();
    }

    // Since the number of columns is not affected we can just pipe it
    public int getColumnCount()
    {
        return realModel.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return realModel.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return realModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        if(indexes == null || (realModel.getRowCount() > indexes.length))
        {
            allocate();
        }
        // A row out of range is passed to the model unchanged, so the model decides how to handle
        // it.
        int modelRow = ((row >= 0) && (row < indexes.length)) ? indexes[row] : row;
        return realModel.isCellEditable(modelRow, column);
    }

    public void addTableModelListener(TableModelListener listener)
    {
        realModel.addTableModelListener(listener);
    }

    public void removeTableModelListener(TableModelListener listener)
    {
        realModel.removeTableModelListener(listener);
    }
}
