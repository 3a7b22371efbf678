/*
 * Calls the explorer's updateActions on every tree selection change, so the enabled state of the
 * actions and the picker follows the selection.
 */
package com.mathworks.mde.projects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {
    final ProjectExplorer explorer;
    
    TreeSelectionHandler(ProjectExplorer explorer) {
        this.explorer = explorer;
    }
    public void valueChanged(TreeSelectionEvent event) {
        explorer.updateActions();
    }
}
