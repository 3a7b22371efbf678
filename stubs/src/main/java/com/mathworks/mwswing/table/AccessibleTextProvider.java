// Stand-in for the maker's Swing table extensions: gives the text a screen reader reads for a cell.
package com.mathworks.mwswing.table;

public interface AccessibleTextProvider {
    String getAccessibleText(int row, int column);
}
