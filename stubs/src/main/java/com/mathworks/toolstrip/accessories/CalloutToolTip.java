// Stand-in for the maker's tool strip framework (not rebuilt): a window that shows a component next to its
// owner, on the first given side (south: under it).
package com.mathworks.toolstrip.accessories;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class CalloutToolTip {
    public enum Direction { NORTH, SOUTH, EAST, WEST }

    private final Component fOwner;
    private final List<Direction> fDirections;
    private final JWindow fWindow;

    public CalloutToolTip(Component owner, JComponent content, List<Direction> directions) {
        fOwner = owner;
        fDirections = directions;
        fWindow = new JWindow(SwingUtilities.getWindowAncestor(owner));
        fWindow.getContentPane().add(content);
        fWindow.pack();
    }

    public void show() {
        Point p = fOwner.getLocationOnScreen();
        Direction direction = fDirections.isEmpty() ? Direction.SOUTH : fDirections.get(0);
        switch (direction) {
            case NORTH: p.translate(0, -fWindow.getHeight()); break;
            case EAST: p.translate(fOwner.getWidth(), 0); break;
            case WEST: p.translate(-fWindow.getWidth(), 0); break;
            default: p.translate(0, fOwner.getHeight()); break;
        }
        fWindow.setLocation(p);
        fWindow.setVisible(true);
    }

    public void hide() {
        fWindow.setVisible(false);
    }

    public boolean isShowing() {
        return fWindow.isShowing();
    }

    public Rectangle getBounds() {
        return fWindow.getBounds();
    }
}
