/*
 * Applies the current text and background color preferences to the explorer's tree and redraws it;
 * registerColorMonitor posts it to the event dispatch thread.
 */
package com.mathworks.mde.projects;

import com.mathworks.services.ColorPrefs;

class TreeColorRunnable implements Runnable {

    final ProjectExplorer explorer;
    
    TreeColorRunnable(ProjectExplorer explorer) {
        this.explorer = explorer;
    }
    public void run() {
        explorer.fTree.setForeground(ColorPrefs.getTextColor());
        explorer.fTree.setBackground(ColorPrefs.getBackgroundColor());
        explorer.fTree.revalidate();
        explorer.fTree.repaint();
    }
}
