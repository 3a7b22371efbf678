package com.mathworks.mde.projects;

import com.mathworks.mwswing.MJProgressBar;

import java.awt.Dimension;

/**
 * Define the dimensions for the progress bar in the Project Explorer status bar
 */
class StatusProgressBar extends MJProgressBar {
    final ProjectExplorer explorer;
    
    StatusProgressBar(ProjectExplorer explorer) {
       this.explorer = explorer;
    }

    /**
     * The 14-pixel height does not vary, and the width still comes from the default preferred
     * size.
     */
    @Override
    public Dimension getPreferredSize() {
        // Keep the default width with a fixed height.
        return new Dimension((int) super.getPreferredSize().getWidth(), 14);
    }
}
