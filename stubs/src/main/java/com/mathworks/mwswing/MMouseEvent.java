// Stand-in for the maker's Swing extension MMouseEvent: a mouse event that may stand for a key (the
// context-menu key).
package com.mathworks.mwswing;

import java.awt.Component;

public class MMouseEvent extends java.awt.event.MouseEvent {
    private final boolean fKeyTriggered;

    public MMouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
                       boolean popupTrigger, boolean keyTriggered) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        fKeyTriggered = keyTriggered;
    }

    public boolean isKeyTriggered() {
        return fKeyTriggered;
    }
}
