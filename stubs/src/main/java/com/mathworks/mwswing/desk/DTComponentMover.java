// Stand-in for the maker's docking desktop framework: DTComponentMover, the mouse listener that moves a
// window by as much as the mouse is dragged over the component it listens to.
package com.mathworks.mwswing.desk;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

public class DTComponentMover extends MouseInputAdapter {
    private final Window fWindow;
    private Point fPressed;
    private Point fStart;

    public DTComponentMover(Window window) {
        fWindow = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        fPressed = e.getLocationOnScreen();
        fStart = fWindow.getLocation();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (fPressed != null) {
            fWindow.setLocation(fStart.x + e.getXOnScreen() - fPressed.x, fStart.y + e.getYOnScreen() - fPressed.y);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        fPressed = null;
    }
}
