/*
 * Sets the new font on the explorer's tree, then revalidates so its layout is redone for the new
 * size and repaints; FontChangeListener posts it to the event dispatch thread.
 */
package com.mathworks.mde.projects;

import java.awt.Font;

class FontChangeRunnable implements Runnable {

    final FontChangeListener listener;
    final Font newFont;

    FontChangeRunnable(FontChangeListener listener, Font font) {
        this.listener = listener;
        this.newFont = font;
    }

    public void run() {
        listener.explorer.fTree.setFont(newFont);
        listener.explorer.fTree.revalidate();
        listener.explorer.fTree.repaint();
    }
}
