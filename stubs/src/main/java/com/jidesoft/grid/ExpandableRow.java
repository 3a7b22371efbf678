// Stand-in for JIDE Grids (a commercial library no registry serves): a tree-table row with child
// rows that can be shown or hidden.
package com.jidesoft.grid;

import java.util.List;

public interface ExpandableRow extends Row {
    List<?> getChildren();

    boolean hasChildren();

    void addChild(Row child);

    void removeChild(Row child);

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
