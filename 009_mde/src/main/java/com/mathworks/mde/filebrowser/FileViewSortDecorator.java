package com.mathworks.mde.filebrowser;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 *  A sorting decorator for the table model.  This is used mostly since
 *  we can use a simple table model for everything else but still have
 *  sorting capabilities that when viewed by the user look like sorting
 *  capabilities
 */

public class FileViewSortDecorator implements TableModel, TableModelListener {

    /**
     * indexes maps view rows to real-model rows: view row r shows realModel row indexes[r]. It is
     * built lazily and regrown whenever the real model has more rows.
     */
    private TableModel realModel;
    private int[] indexes;
    private boolean fSortedForwards = true; // distinguishes between ascending
                                            // and descending sort


    /**
     *  Wraps the given table model; null models are rejected
     */
    public FileViewSortDecorator(TableModel realModel)
    {
	if (realModel == null )
        {
	    throw new IllegalArgumentException("null models are not allowed");
	}
	this.realModel = realModel;

	// tableChanged does nothing, so model events never reorder or resize indexes. The lazy checks
	// in the accessors do that instead.
	realModel.addTableModelListener( this );

	allocate();
    }


    /**
     *  Gets the icon for the row
     *
     *  @param row The row index
     *  @return The table icon for the row index
     */
    public synchronized Icon getIconAt(int row)
    {
	if ( this.indexes == null || 
             realModel.getRowCount() >indexes.length )
        {
	    allocate();
	}

	// Out-of-range view rows give null rather than an exception.
	if ( row >= indexes.length || row < 0 )
        {
	    return null;
        }
	else
        {
            return( ( ( FileViewTableModel )realModel ).getIconAt( indexes[row] ) );
        }
    }


    /**
     *  Get the value at the column and row index
     *
     *  @param row The row index
     *  @param column The column index
     *  @return The value at that row and column
     */
    public synchronized Object getValueAt(int row, int column)
    {
	if ( this.indexes == null || realModel.getRowCount() >indexes.length ) {
	    allocate();
	}

	// Out-of-range view rows read as an empty string.
	if ( row >= indexes.length || row < 0 )
        {
	    return "";
        }
	else
	{
	    return realModel.getValueAt( indexes[ row ], column );
        }
    }


    /**
     *  Removes the row at that rowIndex
     *
     *  @param row The row index
     */
    public synchronized void removeRow( int row )
    {
	// If no mapping exists yet, this call builds it before removing the row.
	if ( this.indexes == null )
        {
	    allocate();
        }
	if ( row >= indexes.length || row < 0 )
        {
	    return;
        }
	else
	{
	    ( ( FileViewTableModel )realModel ).removeRow( this.indexes[ row ] );

	    // This keeps indexes in step with the real model, which now has one row fewer.
	    deallocate( row );
	}
    }


    /**
     * Sets the cell value
     * */
    public synchronized void setValueAt( Object value, int row, int column )
    {
	// row is bounded against the real model before mapping, because indexes may still be shorter.
	if ( row >= realModel.getRowCount() )
        {
	    return;
        }

	if ( this.indexes == null || 
             realModel.getRowCount() > indexes.length )
        {
	    allocate();
	}

	realModel.setValueAt( value, indexes[ row ], column );

	// Setting the value may change the row count of the
	// real model, so reallocate if needed

	if ( realModel.getRowCount() > indexes.length )
        {
	    allocate();
	}

    }


    // Nothing to do, just here to avoid duplicate recursion.
    public void tableChanged( TableModelEvent e )
    {
    }


    boolean getSortDirection()
    {
        return fSortedForwards;
    }


    /**
     * Sort the table
     *
     * @param column The column index
     */
    public synchronized void sort( int column, boolean wantsSortForwards )
    {
	if ( this.indexes == null || 
             realModel.getRowCount() > indexes.length )
        {
	    allocate();
        }

	int rowCount = getRowCount();
	fSortedForwards = wantsSortForwards;

        // Big dependency.  For now, assume that if column is zero
        // that it is the name
	if( wantsSortForwards )
        {
	    // Positions are filled from the end, each pass moving the largest remaining row to i - 1,
	    // which gives ascending order. Both branches make n*(n-1)/2 compare calls, e.g. 45 for 10
	    // rows.
	    for ( int i = rowCount ; i > 0 ; i-- )
            {
		for ( int j = i - 1 ; j > 0 ; j-- )
                {
		    if ( compare( indexes[ i - 1 ], indexes[ j - 1 ], column )
                         < 0 )
                    {
			swap( j - 1, i - 1 );
                    }
                }
            }
        }
	else
        {
	    // Positions are filled from the front with the largest remaining row, which gives
	    // descending order.
	    for ( int i = 0 ; i < rowCount ; i++ )
            {
		for ( int j = i + 1 ; j < rowCount ; j++ )
                {
		    if ( compare( this.indexes[ i ] , this.indexes[ j ], column )
                         < 0 )
                    {
			swap( i, j );
                    }
                }
            }
        }
    }


    public synchronized void swap( int i , int j )
    {
	int tmp = indexes[ i ];
	indexes[ i ] = indexes[ j ];
	indexes[ j ] = tmp;
    }


    /**
     *  Returns which of the two rows is greater.  Preference goes to the first
     *  row
     */
    public synchronized int compare( int row1, int row2, int column )
    {
	// Returns 1 when row1 sorts after row2, -1 when before, and 0 when equal. String columns
	// ignore case, so "abc" and "ABC" tie.
	int comparison = 0;
	boolean isDirectoryNum1 = false;
	boolean isDirectoryNum2 = false;

	// Column 4 compares getH1ForRow, with null treated as the empty string.
	if( column == 4 ) {
            String super1 = ( ( FileViewTableModel )realModel ).
                getH1ForRow( row1 );
            if( super1 == null ) {
                super1="";
            }
            String super2 = ( ( FileViewTableModel )realModel ).
                getH1ForRow( row2 );
            if( super2 == null ) {
                super2="";
            }
            int result2 = ( super2.compareToIgnoreCase( super1 ) );
            if( result2 < 0 )
                comparison = 1;
            else if( result2>0 ) {
                comparison = -1;
	    }
	}
        // If it's modified time, sort by modified time
        else if( column == 3 )
        {
	    long time1 = ( ( FileViewTableModel )realModel ).getModForRow( row1 );
	    long time2 = ( ( FileViewTableModel )realModel ).getModForRow( row2 );
	    if( time2 < time1 )
            {
		comparison = 1;
            }
	    else if( time1 < time2 )
            {
		comparison = -1;
            }
	    else
            {
		comparison = 0;
            }
	}
        else if( column == 2 )
        {
	    long size1 = ( ( FileViewTableModel )realModel ).getSizeForRow( row1 );
	    long size2 = ( ( FileViewTableModel )realModel ).getSizeForRow( row2 );
	    if( size2 < size1 )
            {
		comparison = 1;
            }
	    else if( size1 < size2 )
	    {
		comparison = -1;
	    }
	    else
            {
		comparison = 0;
            }
	}
        else if( column == 1 )
	{
            String type1 = ( ( FileViewTableModel )realModel ).getTypeForRow( row1 );
            String type2 = ( ( FileViewTableModel )realModel ).getTypeForRow( row2 );
	    int result2 = ( type2.compareToIgnoreCase( type1 ) );
	    if( result2 < 0 ) {
		comparison = 1;
            }
	    else if( result2 > 0 )
            {
		comparison = -1;
	    }
	}
        else // any other column sorts by name
        {
            String name1 = ( ( FileViewTableModel )realModel ).getNameForRows( row1 );
	    String name2 = ( ( FileViewTableModel )realModel ).getNameForRows( row2 );
            int result = ( name2.compareToIgnoreCase( name1 ) );
	    if( result < 0 )
            {
		comparison = 1;
            }
	    else if ( result > 0 )
            {
		comparison = -1;
            }
	}

	// Ties on any non-name column fall back to the name. Column 0 is already compared by name.
	if( comparison == 0 && column != 0 )
        {
            // Resort to sorting by name
	    String name1 = ( ( FileViewTableModel )realModel ).getNameForRows( row1 );
	    String name2 = ( ( FileViewTableModel )realModel ).getNameForRows( row2 );
            int result = ( name2.compareToIgnoreCase( name1 ) );
	    if ( result < 0 )
            {
		comparison = 1;
            }
	    else if ( result > 0 )
            {
		comparison = -1;
            }
	}


	isDirectoryNum1 = ( ( FileViewTableModel )realModel ).isFolder( row1 );
	isDirectoryNum2 = ( ( FileViewTableModel )realModel ).isFolder( row2 );

	// When exactly one row is a folder, the folder decides the result regardless of column. It
	// compares lower when sorting forwards and higher when sorting backwards, so folders come
	// first in both directions.
	if ( !( isDirectoryNum1 && isDirectoryNum2 ) &&
	     ( isDirectoryNum1 || isDirectoryNum2 ) ) // only one is a dir
        {
	    if ( fSortedForwards )
            {
		comparison = isDirectoryNum1 ? -1 : isDirectoryNum2 ? 1 : comparison;
            }
	    else
            {
		comparison = isDirectoryNum1 ? 1 : isDirectoryNum2 ? -1 : comparison;
            }
	}

	return comparison;
    }


    /**
     *  No-op
     */
    void stopSortRequest()
    {
    }


    /**
     *  Clears the allocation
     */
    synchronized void clearAllocation()
    {
	// The next accessor rebuilds indexes in plain model order, which drops any sort.
	indexes = null;
    }


    /**
     *  Removes the row from the indexes
     */
    synchronized void deallocate( int removedRow )
    {
	// Requires a non-null indexes and 0 <= removedRow < indexes.length. Model rows above the
	// removed one shift down by one so the result stays a permutation: [2,0,1] minus slot 1 (model
	// row 0) gives [1,0].
	int[] tmp = new int[ indexes.length - 1 ];
	int index = 0;
	for ( int i = 0 ; i < indexes.length ; ++i )
        {
	    if ( indexes == null )
            {
		tmp[ i ] = i;
            }
	    else if ( i != removedRow )
            {
		if ( indexes[ i ] > indexes[ removedRow ] )
                {
		    indexes[ i ]--;
                }
		tmp[ index ] = indexes[ i ];
		index++;
	    }
	}

	indexes = tmp;
    }


    /**
     *  Allocate the indexes
     */
    synchronized void allocate()
    {
	// Rows already mapped keep their order and new rows are appended in model order: [2,0,1] with
	// 5 rows becomes [2,0,1,3,4]. Only the first getRowCount() entries are kept.
	int[] tmp = new int[ getRowCount() ];
	for ( int i = 0 ; i < tmp.length ; ++i )
        {
	    if (  indexes!=null && i < indexes.length )
            {
		tmp[ i ] = indexes[ i ];
            }
	    else
            {
		tmp[ i ] = i;
            }
	}
	indexes = tmp;
    }


    public synchronized int getRowCount()
    {
	return realModel.getRowCount();
    }


    public synchronized int getColumnCount()
    {
	return realModel.getColumnCount();
    }


    public synchronized String getColumnName( int columnIndex )
    {
	return realModel.getColumnName( columnIndex );
    }


    public synchronized Class getColumnClass( int columnIndex ) 
    {
	return realModel.getColumnClass( columnIndex );
    }


    public synchronized boolean isCellEditable( int rowIndex, int columnIndex)
    {
	return realModel.isCellEditable( rowIndex, columnIndex );
    }



    public synchronized void addTableModelListener( TableModelListener l )
    {
	realModel.addTableModelListener( l );
    }


    public synchronized void removeTableModelListener( TableModelListener l )
    {
	realModel.removeTableModelListener( l);
    }

    public synchronized int getRealRow( int row )
    {
        // There is no allocation or bounds check here, so indexes must already cover row.
        return indexes[row];
    }
}
