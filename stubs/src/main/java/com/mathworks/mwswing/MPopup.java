// Stand-in for the maker's Swing extension MPopup: a pop-up window over a component showing another
// component at a place on the screen; the resizable one keeps the content's size and can be hidden and
// shown again.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class MPopup {
    private final JWindow fWindow;

    private MPopup(Component owner, Component content, int x, int y) {
        Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        fWindow = new JWindow(window);
        fWindow.getContentPane().add(content);
        fWindow.pack();
        fWindow.setLocation(x, y);
    }

    public static MPopup getPopup(Component owner, Component content, int x, int y) {
        return new MPopup(owner, content, x, y);
    }

    public static MPopup getResizablePopup(Component owner, Component content, int x, int y) {
        return new MPopup(owner, content, x, y);
    }

    public void show() {
        fWindow.setVisible(true);
    }

    public void hide() {
        fWindow.setVisible(false);
        fWindow.dispose();
    }

    public void setName(String name) {
        fWindow.setName(name);
    }

    public void setSize(Dimension size) {
        fWindow.setSize(size);
    }
}
