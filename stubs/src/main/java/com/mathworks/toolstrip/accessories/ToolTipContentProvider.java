// Stand-in for the maker's tool strip framework (not rebuilt): what a tool's rich tool tip shows.
package com.mathworks.toolstrip.accessories;

import javax.swing.JComponent;

public interface ToolTipContentProvider {
    JComponent getToolTipContent();
}
