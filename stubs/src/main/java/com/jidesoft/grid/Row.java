// Stand-in for JIDE Grids (a commercial library no registry serves): one row of a tree table.
package com.jidesoft.grid;

public interface Row {
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isCellEditable(int columnIndex);

    ExpandableRow getParent();

    void setParent(ExpandableRow parent);

    int getLevel();
}
