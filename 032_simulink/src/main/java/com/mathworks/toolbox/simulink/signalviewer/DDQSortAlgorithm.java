package com.mathworks.toolbox.simulink.signalviewer;

/**
 * Sort settings are kept in fields between calls, so two sorts running at once on one instance
 * would mix their settings.
 */
public class DDQSortAlgorithm {
    private int field;
    private int dimension;

    /* The three parameters are the array to be sorted, the first index and
       the last index of the range to sort. The strings compared are taken
       case-insensitively from:
       Dimension 2 : Array[i][field];
       otherwise   : Array[field][i];
    */
    void QuickSort(Object[][] arr, int beg, int last) {
        int left = beg, right = last;
        String pivot;

        // Ranges of zero or one element return unchanged; an empty array gives last = -1.
        if ( last > beg ) {
            if ( dimension == 2 )
                pivot = ( ( String )arr[ (beg + last)/2 ][ field ] ). toLowerCase();
            else
                pivot = ( ( String )arr[ field ][ (beg + last)/2 ]). toLowerCase();
            
            // Elements equal to the pivot stop both scans and are swapped, so duplicates split
            // between the two sides.
            while ( left <= right) {
                if ( dimension == 2 ) {
                    while ( left < last && ( ( String )arr[ left ][ field ]).toLowerCase().compareTo( pivot ) < 0 ) left++;
                    while ( right > beg && ( ( String )arr[ right ][ field ]).toLowerCase().compareTo( pivot ) > 0 ) right--;
                }
                else {
                    while ( left < last && ( ( String )arr[ field ][ left ]).toLowerCase().compareTo( pivot ) < 0 ) left++;
                    while ( right > beg && ( ( String )arr[ field ][ right ]).toLowerCase().compareTo( pivot ) > 0 ) right--;
                }
                if ( left <= right ) {
                    swap( arr, left, right );
                    left++;
                    right--;
                }
            }
            // After the loop right < left, so the two recursive ranges never overlap.
            if ( beg < right ) QuickSort( arr, beg, right);
            if ( left < last ) QuickSort( arr, left, last);
        }

    }

    private void swap( Object[][] arr, int il, int ir ) {
        // In column mode every row must reach index ir; temp holds one value per row.
        Object[] temp = new Object[ arr.length ];
        if ( dimension == 2 ) {
            temp = arr[ il ];
            arr[ il ] = arr[ ir ];
            arr[ ir ] = temp;
        } else {
            for ( int i=0; i<arr.length ; i++ ) {
                temp[ i ] = arr[ i ][ il ];
                arr[ i ][ il ] = arr[ i ][ ir ];
                arr[ i ][ ir ] = temp[ i ];
            }
        }
    }
    /* If the given dimension is 2, the rows of the array are reordered by
       the value in column "field". Otherwise the columns are reordered by
       the values in row "field".
    */
    public void sort( Object[][] Nodes, int dimension, int field) {
        this.field = field;
        this.dimension = dimension;
        // Otherwise the length of row "field" sets the range, so every other row needs at least
        // that many entries.
        if ( dimension == 2 ) QuickSort( Nodes, 0, Nodes.length - 1 );
        else QuickSort( Nodes, 0, Nodes[ field ].length - 1 );
    }
}
