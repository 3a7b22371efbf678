/*
 * Holds a Swing panel that loads the nativehg library when it is built. It paints only after
 * painting is enabled and stores a native window handle set by the caller. It reports its position
 * with the y axis measured from the bottom of its window.
 */
package com.mathworks.hg.peer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AxisPanel extends JPanel implements AxisComponent {

    private boolean fPaintEnabled = false;
    private int fNativeWindowHandle = 0;

    public AxisPanel() {
        super();
        // Every construction loads the native library, so it is available before any native call
        // on this panel.
        System.loadLibrary("nativehg");
    }

    public void setPaintEnabled(boolean b) {
        fPaintEnabled = b;
    }

    public boolean getPaintEnabled() {
        return fPaintEnabled;
    }

    public Graphics getUIJGraphics() {
        return super.getGraphics();
    }

    public int getNativeWindowHandle() {
        return fNativeWindowHandle;
    }

    public void paint(java.awt.Graphics g) {
        // Until setPaintEnabled(true), Swing painting is skipped entirely, including children and
        // borders.
        if (fPaintEnabled)
            super.paint(g);
    }

    public void setNativeWindowHandle(int n) {
        fNativeWindowHandle = n;
    }
    
    public void paintCallback(Graphics g){
        // Prints the current stack trace to standard error and draws nothing.
        Thread.dumpStack();
    
    }

    public Point getLocationInWindow() {
        Window window = SwingUtilities.windowForComponent(this);
        int panelHeight = getHeight();

        int figureHeight = window.getHeight();
        Point localPoint = SwingUtilities.convertPoint(this, 0, 0, window);
        // have to flip y coordinate to fit hg convention
        localPoint.y = figureHeight - (localPoint.y + panelHeight);
        return localPoint;
    }
}
