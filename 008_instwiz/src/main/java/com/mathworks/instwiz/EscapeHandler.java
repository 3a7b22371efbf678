/*
 * Installs a global key dispatcher that turns a bare Escape press into a window-closing event for
 * the focused window, so each window reacts as it would to its close box.
 */
package com.mathworks.instwiz;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.MenuSelectionManager;

/**
 * Lets the Escape key close the window that has the focus, as its close box would.
 */
public final class EscapeHandler {

    private EscapeHandler() {
    }

    public static void makeEscapeCloseAllWindows() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            // Only a plain Escape press counts, and not while a menu is open, so Escape still
            // closes the menu first.
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getModifiersEx() == 0
                    && MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
                Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
                if (window != null) {
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                    return true;
                }
            }
            return false;
        });
    }
}
