// Stand-in for the maker's Swing table extensions: a table that reports which column it is
// sorted by (-1 for none) and the direction (0 ascending, 1 descending).
package com.mathworks.mwswing.table;

public interface SortedTable {
    int getSortColumn();

    int getSortDirection();
}
