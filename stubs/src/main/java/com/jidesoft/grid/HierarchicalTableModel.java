// Stand-in for JIDE Grids (a commercial library no registry serves): a table model whose rows can open
// a child component below them.
package com.jidesoft.grid;

public interface HierarchicalTableModel {
    /** Whether the column shows the open and close mark of each row. */
    boolean isHierarchical(int column);

    boolean hasChild(int row);

    /** What the child component below the row shows. */
    Object getChildValueAt(int row);

    boolean isExpandable(int row);
}
