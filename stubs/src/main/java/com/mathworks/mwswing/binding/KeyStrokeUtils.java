// Stand-in for the maker's Swing extension KeyStrokeUtils: a key stroke from its key and its modifiers.
package com.mathworks.mwswing.binding;

import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

public final class KeyStrokeUtils {
    private KeyStrokeUtils() {
    }

    public static KeyStroke createKeyStroke(int keyCode, boolean alt, boolean altGraph, boolean onKeyRelease,
                                            boolean ctrl, boolean meta, boolean shift) {
        int modifiers = (alt ? InputEvent.ALT_DOWN_MASK : 0) | (altGraph ? InputEvent.ALT_GRAPH_DOWN_MASK : 0)
                | (ctrl ? InputEvent.CTRL_DOWN_MASK : 0) | (meta ? InputEvent.META_DOWN_MASK : 0)
                | (shift ? InputEvent.SHIFT_DOWN_MASK : 0);
        return KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease);
    }
}
