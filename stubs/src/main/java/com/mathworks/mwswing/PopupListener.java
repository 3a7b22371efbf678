// Stand-in for the maker's Swing extensions: a mouse listener that calls showPopup on the
// platform's context-menu gesture (on press or release, as the platform has it).
package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupListener extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    protected abstract void showPopup(MouseEvent e);
}
