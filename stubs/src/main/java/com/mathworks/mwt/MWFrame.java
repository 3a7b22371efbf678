// Stand-in for the maker's older toolkit frame: an AWT frame with a border layout; closing it from the window
// system asks the frame's owner (an MWWindowOwner, when the frame is one) to close it.
package com.mathworks.mwt;

import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class MWFrame extends Frame {
    public MWFrame() {
        this("");
    }

    public MWFrame(String title) {
        super(title);
        setLayout(new BorderLayout());
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING && this instanceof MWWindowOwner) {
            ((MWWindowOwner) this).closeWindow();
        }
    }
}
