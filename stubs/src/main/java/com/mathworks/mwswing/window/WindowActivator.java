// Stand-in for the maker's window activator: gives the component the focus when its window is activated.
package com.mathworks.mwswing.window;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowActivator extends WindowAdapter {
    private final Component fComponent;

    public WindowActivator(Component component) {
        fComponent = component;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        fComponent.requestFocusInWindow();
    }
}
