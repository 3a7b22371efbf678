/*
 * Receives font preference changes for the explorer's tag and posts a FontChangeRunnable, so the
 * tree's font is changed on the event dispatch thread.
 */
package com.mathworks.mde.projects;

import com.mathworks.services.FontListener;

import java.awt.Font;

import javax.swing.SwingUtilities;

class FontChangeListener implements FontListener {

    final ProjectExplorer explorer;

    FontChangeListener(ProjectExplorer explorer) {
        this.explorer = explorer;
    }

    public void fontChanged(Font font) {
        SwingUtilities.invokeLater(new FontChangeRunnable(this, font));
    }
}
