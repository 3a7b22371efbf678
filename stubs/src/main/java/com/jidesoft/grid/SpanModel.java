// Stand-in for JIDE Grids (a commercial library no registry serves): a model whose cells may cover their
// neighbours.
package com.jidesoft.grid;

public interface SpanModel {
    CellSpan getCellSpanAt(int rowIndex, int columnIndex);

    boolean isCellSpanOn();
}
