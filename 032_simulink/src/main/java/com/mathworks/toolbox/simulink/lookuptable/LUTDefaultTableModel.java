package com.mathworks.toolbox.simulink.lookuptable;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 *
 * That extends DefaultTableModel and allows for additional functionality.
 *
 * 1. Two-dimensional mode, insert/remove columns
 * 2. Non-editable mode
 * 3. Insert, remove rows
 */
public class LUTDefaultTableModel extends DefaultTableModel {

    public static final int TWO_DIMENSIONAL_MODEL_MODE = 1;
    public static final int NON_EDITABLE_MODEL_MODE = 2;

    private int modelMode = 0;
  private boolean fRowBPIsEditable = true;
  private boolean fColumnBPIsEditable = true;
  /**
   * A breakpoint cell holding this text is locked in two-dimensional mode.
   */
  private final String kDontEdit = "--";

    /** Constructs a default <b>LUTDefaultTableModel</b>
    * which is a table of zero columns and zero rows.
    */
    public LUTDefaultTableModel() {
        super();
    }

    /**
    * Constructs a <b>LUTDefaultTableModel</b> with as many columns
    * as there are elements in <b>columnNames</b>.
    * and <b>numRows</b> rows.
    * @param columnNames array containing the names of the new columns.
    * @param numRows the number of rows the table holds
    * @see #setDataVector
    * @see #setValueAt
    */
    public LUTDefaultTableModel(Object[] columnNames, int numRows) {
        super( columnNames, numRows );
    }

    /**
    * Constructs a <b>LUTDefaultTableModel</b> with
    * as many columns as there are elements in <b>columnNames</b>
    * and <b>data</b> rows.
    * @see #setDataVector
    * @see #setValueAt
    */
    public LUTDefaultTableModel(Object[][] data, Object[] columnNames) {
        super( data, columnNames );
    }

    /** Returns the mode of the model
    * @returns an int that specifies the mode of the model
    */
    public int getModelMode() {
        return this.modelMode;
    }

    /** Sets the mode of the model
    * @param modelMode the mode that the model is set to
    */
    public void setModelMode(int modelMode) {
        this.modelMode = modelMode;
    }
    public boolean isWritable() {
        return ( this.getModelMode() != NON_EDITABLE_MODEL_MODE );
    }
    /**
     * value must be non-null; it is stored trimmed as a String, and equal trimmed text leaves the
     * cell as is, e.g. " 3 " over "3".
     */
    public void setValueAt( Object value, int rowIndex, int columnIndex ) {
      Object _data = super.getValueAt( rowIndex, columnIndex );
      if ( value.toString().trim().length() == 0 ) {
        /* A blank entry keeps the previous value */
        super.setValueAt( _data, rowIndex, columnIndex );
        return;
      }
      if ( ( _data == null ) || ( _data.toString().compareTo( value.toString().trim() ) != 0 ) )
        super.setValueAt( value.toString().trim(), rowIndex, columnIndex );
    }

  public int nBP = 0;
  /**
   * Counts isCellEditable calls with a row or column past the end.
   */
  private void BP () {nBP++; }

    public boolean isCellEditable( int row, int column ) {
      if ( (row >= getRowCount() ) || ( column >= getColumnCount() ))
        BP();

      switch ( this.getModelMode() ) {
        case TWO_DIMENSIONAL_MODEL_MODE:
          // Column 0 and the top cell of column 1 are never editable
          if ( ( column == 0 ) || ( ( column == 1 ) && ( row == 0 ) ) )
              return false;

          // Column 1 holds row breakpoints and row 0 column breakpoints; each obeys its flag and
          // the "--" marker.
          if ( column == 1 ) {
            return fRowBPIsEditable && !String.valueOf( getValueAt( row, 1 ) ).equals( kDontEdit );
          }
          else if ( row == 0 ) {
            return fColumnBPIsEditable && !String.valueOf( getValueAt( 0, column ) ).equals( kDontEdit );
          }
          else
            return true;
        case NON_EDITABLE_MODEL_MODE:
          return false;
        default:
          return true;
      }
    }

    /**
     * Indices past the end give null instead of throwing.
     */
    public Object getValueAt( int row, int column ) {
      try {
        if ( ( row >= this.getRowCount()) || ( column >= this.getColumnCount() ) )
          return null;
        else
          return super.getValueAt(row,column);
      }
      catch ( ArrayIndexOutOfBoundsException ex ) {
        return super.getValueAt(row,column);
      }
    }

  public void setBreakPointEditable( boolean fRowBPIsEditable, boolean fColumnBPIsEditable ) {
    this.fRowBPIsEditable = fRowBPIsEditable;
    this.fColumnBPIsEditable = fColumnBPIsEditable;
  }

  public Vector getColumnIdentifiers() {
    return this.columnIdentifiers;
  }

  public void insertColumn(int columnIndex, Object columnName, Object[] columnData ) {
    // Indices 0 and 1 change nothing, yet listeners are still told the structure changed.
    if ( columnIndex > 1 ) {
      // The name goes at the end while data goes at columnIndex; columnData needs one entry per
      // row.
      this.columnIdentifiers.addElement(columnName);
      for ( int i=0; i< this.getRowCount(); i++ )
        this.dataVector.get(i).insertElementAt( columnData[i],columnIndex );
    }
    this.fireTableStructureChanged();
  }

  public void removeColumns( int[] col ) {
    int numCols = col.length;
    int colCount = this.getColumnCount();
    // Acts only when every index exceeds 1 and three columns remain. col must ascend, as removal
    // runs from its end; names drop from the end, e.g. 6 columns, {2,4}: names 5 and 4.
    if ( ( numCols > 0 ) && ( numCols <= colCount-3 ) && ( smallest(col) > 1 ) ) {
      for ( int j = 0; j < numCols; j++ ) {
        this.columnIdentifiers.removeElementAt( colCount-j-1 );
        for ( int i=0; i< this.getRowCount(); i++ )
          this.dataVector.get(i).removeElementAt( col[ numCols-j-1 ] );
      }
      this.fireTableStructureChanged();
    }
  }

  /**
   * Column 0 values keep their positions and the given one goes to the new last row, e.g. [a,b,c]
   * inserting x at 1 gives [a,b,c,x]. rowData[0] may be overwritten.
   */
  public void insertRow(int rowIndex, Object[] rowData) {
    Object dataTemp = rowData[0];
    for ( int i = rowIndex; i < getRowCount(); i++ ) {
      Vector rowV = this.dataVector.get(i);
      if ( i == rowIndex )
        rowData[0] = rowV.get( 0 );
      if ( i < getRowCount()-1 ) {
        rowV.set( 0, this.dataVector.get(i+1).get( 0 ) );
      }
      else
        rowV.set( 0, dataTemp );
    }

    super.insertRow( rowIndex, rowData );
  }

  /**
   * Row 0 and at least two rows stay; indices must ascend. Column 0 keeps its first values in
   * place, e.g. [a,b,c,d,e] removing {2} gives [a,b,c,d].
   */
  public void removeRows( int[] row ) {
    // An empty array throws here.
    int s = smallest(row);
    int rowCount = row.length, offset = rowCount;

    if( ( rowCount > getRowCount()-2 ) || ( s <= 0 ) )
      return;

    for ( int i = this.getRowCount()-1; i > s; i-- ) {
      if ( contains( row, i ) )
        offset--;
      else {
        this.dataVector.get(i).set( 0, this.dataVector.get(i-offset).get( 0 ));
      }
    }
    int i=0;
    while ( i<rowCount ) {
      this.dataVector.removeElementAt( row[ rowCount-i-1 ] );
      i++;
    }
    fireTableStructureChanged();
  }

  private boolean contains( int[] x, int y ) {
    for ( int itr = 0; itr < x.length; itr++ ) {
      if ( x[itr] == y )
        return true;
    }
    return false;
  }

  private int smallest( int[] x ) {
    int smallest = x[ 0 ];
    for ( int itr = 1; itr < x.length; itr++ ) {
      smallest = Math.min( smallest,  x[ itr ] );
    }
    return smallest;
  }
}
