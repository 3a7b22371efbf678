// Stand-in for the maker's docking desktop framework: DTMenuContributor, a component that adds items to
// the context menu shown over it.
package com.mathworks.mwswing.desk;

public interface DTMenuContributor {
    void contributeToMenu(javax.swing.JPopupMenu menu, java.awt.event.MouseEvent event);
}
