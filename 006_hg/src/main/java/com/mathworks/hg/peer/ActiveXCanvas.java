/*
 * Sizes a canvas that hosts a native control window and keeps it in step with that window. Native
 * calls run after the peer is added and before it is removed, passing the control handle and this
 * canvas's window handle. Position requests are converted from figure pixel coordinates to
 * component bounds on the Event Dispatch Thread; other threads block until the change is applied.
 * When a container handle is set, each move is also sent to MATLAB through setpixelposition.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.jmi.Matlab;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Canvas hosting a native ActiveX control window.
 */
public class ActiveXCanvas extends AxisCanvas {
    private double fContainerHandle = 0;
    private FigurePeer fFigurePeer;
    /**
     * 0 means not yet known; getNativeControlWindowHandle then asks native code for it.
     */
    private int fControlHwnd;  // native handle to native control window

    public ActiveXCanvas(FigurePeer fp) {
        super();
        fFigurePeer = fp;
        fControlHwnd = 0;
    }

    void setNativeControlWindowHandle(int i) {
        fControlHwnd = i;
    }

    public int getNativeControlWindowHandle() {
        // Fetches the handle lazily and caches it; if native code also returns 0, the next call
        // asks again.
        if (fControlHwnd == 0)
            fControlHwnd = getNativeActiveXControlWindowHandle();
        return fControlHwnd;
    }

    /**
     * This should be called once since this is only intended for a real ActiveX
     * control (Win32)
     */
    native int getNativeActiveXControlWindowHandle();

    native void preRemoveNotify(int controlHwnd, int fParentNativePanelWindowHwnd);

    native void postAddNotify(int controlHwnd, int fParentNativePanelWindowHwnd);

    public void addNotify() {
        // The superclass runs first so the canvas has its native window before the control is
        // attached to it.
        super.addNotify();
        postAddNotify(getNativeControlWindowHandle(), getNativeWindowHandle());
    }

    public void removeNotify() {
        // Called before the superclass tears down the canvas's native window, while both handles
        // are still valid.
        preRemoveNotify(getNativeControlWindowHandle(), getNativeWindowHandle());
        super.removeNotify();
    }

    /**
     * Keeps the MATLAB handle of the container.
     */
    public void setContainer(double handle) {
        fContainerHandle = handle;
    }

    /**
     * Volatile so the waiting thread sees the flag set by the Event Dispatch Thread.
     */
    private volatile boolean fPositionSet = false;
    public void setPosition(double x, double y, double w, double h) {
        if (SwingUtilities.isEventDispatchThread()) {
            // Already on the Event Dispatch Thread, so it applies directly; waiting here for a
            // queued job would never finish.
            setPositionAWT(x, y, w, h);
        } else {
        fPositionSet = false;
        HGUtils.invokeAndWaitWithYield(
            new Runnable() {
                // The finally block sets the flag even if the update throws, so the wait always
                // ends.
                public void run(){ try { setPositionAWT(x, y, w, h); } finally { fPositionSet = true; } }
            },
            new HGUtils.WaitStatusProvider() {
                    public boolean keepWaiting() {return !ActiveXCanvas.this.fPositionSet;}
                }, false);
        }
    }
    
    void setPositionAWT(double x, double y, double w, double h) {

        // convert the pixel position to component bounds
        HGRectangle posRect = new HGRectangle(x, y, w,h);
        // The pixel rectangle is converted with the figure window's size into component bounds.
        setBounds(UnitPos.pixelPositionToBounds(posRect, fFigurePeer.getWindowRect().getSize()));
        // 0 means no container was given through setContainer, so MATLAB is not told about the
        // move.
        if (fContainerHandle != 0) {
            // resize the container in MATLAB
            try {
                int nArgout = 0;
                double position[] = new double[4];
                position[0] = x;
                position[1] = y;
                position[2] = w;
                position[3] = h;
                Object[] rhs = new Object[2];
                rhs[0] = new Double(fContainerHandle);
                rhs[1] = position;
                // Calls MATLAB with the container handle and a pixel position vector [x y w h],
                // expecting no outputs.
                Matlab.mtFeval("setpixelposition", rhs, nArgout);
            } catch (Exception e) {
                System.out.println(e);
                // Any MATLAB failure is printed and rethrown as an Error, which stops the caller
                // instead of leaving the two sizes out of step.
                throw new Error(e);
            }
        }
    }

    public void paintCallback(Graphics g) {
        if (g == null)
            return;

        // Fill the clip area with the parent's background.
        g.setColor(getParent().getBackground());
        Rectangle clip = g.getClipBounds();
        // With no clip set, the fill covers the rectangle from getBounds.
        if (clip == null)
            clip = getBounds();
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
    }
}
