// Stand-in for the maker's older toolkit: the user changed the value of a table cell (row and column from 0).
package com.mathworks.mwt.table;

import java.util.EventObject;

public class ValueEvent extends EventObject {
    private final int fRow;
    private final int fColumn;
    private final Object fPreviousValue;

    public ValueEvent(Table source, int row, int column, Object previousValue) {
        super(source);
        fRow = row;
        fColumn = column;
        fPreviousValue = previousValue;
    }

    @Override
    public Table getSource() {
        return (Table) super.getSource();
    }

    public int getRow() {
        return fRow;
    }

    public int getColumn() {
        return fColumn;
    }

    public Object getPreviousValue() {
        return fPreviousValue;
    }
}
