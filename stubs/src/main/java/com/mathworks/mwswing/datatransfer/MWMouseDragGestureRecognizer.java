// Stand-in for the maker's Swing extension MWMouseDragGestureRecognizer: recognizes a drag that starts
// with a press and moves a few pixels, and passes the mouse events it does not use on to the given
// (forwarding) listeners, such as a text component's caret.
package com.mathworks.mwswing.datatransfer;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MWMouseDragGestureRecognizer extends java.awt.dnd.MouseDragGestureRecognizer {
    private static final int MOTION = 5;
    private MouseListener fMouseListener;
    private MouseMotionListener fMotionListener;
    private Point fPress;

    public MWMouseDragGestureRecognizer(DragSource ds, Component c, int actions, DragGestureListener dgl,
                                        MouseListener forwardMouse, MouseMotionListener forwardMotion) {
        super(ds, c, actions, dgl);
        fMouseListener = forwardMouse;
        fMotionListener = forwardMotion;
    }

    public void setForwardingListener(MouseListener forwardMouse, MouseMotionListener forwardMotion, Component c) {
        fMouseListener = forwardMouse;
        fMotionListener = forwardMotion;
    }

    /** Whether a press at the event may start a drag; subclasses narrow it. */
    public boolean isClickInSelection(MouseEvent e) {
        return true;
    }

    public void mousePressed(MouseEvent e) {
        events.clear();
        fPress = isClickInSelection(e) ? e.getPoint() : null;
        if (fPress != null) {
            appendEvent(e);
        } else if (fMouseListener != null) {
            fMouseListener.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (fPress != null && fMouseListener != null) {
            fMouseListener.mousePressed(e);
        }
        fPress = null;
        events.clear();
        if (fMouseListener != null) {
            fMouseListener.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (fPress != null) {
            if (Math.abs(e.getX() - fPress.x) > MOTION || Math.abs(e.getY() - fPress.y) > MOTION) {
                appendEvent(e);
                fireDragGestureRecognized(getSourceActions(), fPress);
                fPress = null;
            }
        } else if (fMotionListener != null) {
            fMotionListener.mouseDragged(e);
        }
    }
}
