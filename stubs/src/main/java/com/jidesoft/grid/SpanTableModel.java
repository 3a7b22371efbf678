// Stand-in for JIDE Grids (a commercial library no registry serves): a table model whose cells
// may cover their neighbours.
package com.jidesoft.grid;

public interface SpanTableModel {
    CellSpan getCellSpanAt(int rowIndex, int columnIndex);

    boolean isCellSpanOn();
}
