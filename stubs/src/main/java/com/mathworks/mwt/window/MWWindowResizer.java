// Stand-in for the maker's older toolkit window resizer: keeps the window it listens to from being made
// smaller than a minimum size.
package com.mathworks.mwt.window;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class MWWindowResizer extends ComponentAdapter {
    private final int fMinWidth;
    private final int fMinHeight;

    public MWWindowResizer(int minWidth, int minHeight) {
        fMinWidth = minWidth;
        fMinHeight = minHeight;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        Component c = e.getComponent();
        if (c.getWidth() < fMinWidth || c.getHeight() < fMinHeight) {
            c.setSize(Math.max(c.getWidth(), fMinWidth), Math.max(c.getHeight(), fMinHeight));
        }
    }
}
