package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the tree of lookup-table blocks: each block by its name, without the folder and document icons.
 */
class LUTBlockListTreeRenderer extends DefaultTreeCellRenderer {
    LUTBlockListTreeRenderer() {
        setLeafIcon(null);
        setOpenIcon(null);
        setClosedIcon(null);
    }
}
