/*
 * Singleton mouse listener that reacts only when a mouse release is the platform's popup trigger.
 * It then focuses the clicked component and shows the shared context menu at the pointer position.
 */
package com.mathworks.instwiz;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the shared context menu when a popup trigger is released on a component.
 */
public class WIContextMenuListener extends MouseAdapter {

    private JPopupMenu fMenu;

    private WIContextMenuListener() {
        fMenu = WIContextMenu.getSharedInstance();
    }

    public static WIContextMenuListener getInstance() {
        return LazyHolder.instance;
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            final Component component = e.getComponent();
            component.requestFocus();
            final int x = e.getX();
            final int y = e.getY();
            fMenu.show(component, x, y);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance and
     * its shared-menu lookup are created then. Class initialization builds it only once, even
     * across threads.
     */
    private static class LazyHolder {
        static final WIContextMenuListener instance = new WIContextMenuListener();
    }
}
