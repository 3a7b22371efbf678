// Stand-in for the maker's older toolkit window activator: tells a window owner when its window becomes active
// or inactive.
package com.mathworks.mwt.window;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWWindowActivater extends WindowAdapter {
    private final Window fWindow;

    public MWWindowActivater(Window window) {
        fWindow = window;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        if (fWindow instanceof MWWindowOwner) {
            ((MWWindowOwner) fWindow).setActive(true);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        if (fWindow instanceof MWWindowOwner) {
            ((MWWindowOwner) fWindow).setActive(false);
        }
    }
}
