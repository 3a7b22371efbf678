// Stand-in for the maker's explorer tree library: changes the look of items as they are drawn, and draws on
// their labels.
package com.mathworks.mlwidgets.explorertree;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface ExplorerTreeItemEffect {
    ExplorerTreeItemAppearance changeAppearance(ExplorerTreeItem item, ExplorerTreeItemState state, ExplorerTreeItemAppearance appearance);

    void paintLabelDecoration(ExplorerTreeItem item, Graphics2D g, Rectangle2D labelBounds, ExplorerTreeItemState state,
                              ExplorerTreeItemAppearance appearance);
}
