// Stand-in for the maker's older toolkit window activator: tells a window owner (the window, or the component
// given for it) when the window it listens to becomes active or inactive.
package com.mathworks.mwt.window;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWWindowActivater extends WindowAdapter {
    private final Component fWindow;

    public MWWindowActivater(Component window) {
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
