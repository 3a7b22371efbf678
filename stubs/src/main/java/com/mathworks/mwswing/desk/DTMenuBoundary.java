// Stand-in for the maker's docking desktop framework: DTMenuBoundary, an invisible menu entry that marks,
// by its merge tag, where the desktop's own items go when a client's menu is merged into the frame's.
package com.mathworks.mwswing.desk;

import javax.swing.JComponent;

public class DTMenuBoundary extends JComponent {
    public DTMenuBoundary(DTMenuMergeTag tag) {
        tag.setTag(this);
        setVisible(false);
    }
}
