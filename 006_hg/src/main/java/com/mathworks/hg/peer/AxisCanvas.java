package com.mathworks.hg.peer;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;

/**
 * The heavyweight component that the renderer draws into. Its window handle is 1 while the canvas
 * has its window and 0 when it has none; the renderer is called back through paintCallback once
 * painting is enabled.
 */
public class AxisCanvas extends Canvas implements AxisComponent {

    private boolean fPaintEnabled = false;
    private int fNativeWindowHandle = 0;

    public AxisCanvas() {
        super();
    }

    public AxisCanvas(GraphicsConfiguration configuration) {
        super(configuration);
    }

    public void setPaintEnabled(boolean enabled) {
        fPaintEnabled = enabled;
    }

    public Graphics getUIJGraphics() {
        return getGraphics();
    }

    public int getNativeWindowHandle() {
        return fNativeWindowHandle;
    }

    public void addNotify() {
        super.addNotify();
        fNativeWindowHandle = 1;
    }

    public void removeNotify() {
        fNativeWindowHandle = 0;
        super.removeNotify();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (fPaintEnabled) {
            paintCallback(g);
        }
    }

    /** Draws the canvas; the figure's canvas hands the drawing to the renderer. */
    public void paintCallback(Graphics g) {
    }
}
