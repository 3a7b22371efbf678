// Stand-in for the maker's Swing extension AppearanceFocusEvent: a component's focus changed.
package com.mathworks.mwswing;

import java.awt.event.FocusEvent;

public class AppearanceFocusEvent extends java.util.EventObject {
    private final FocusEvent fFocusEvent;

    public AppearanceFocusEvent(FocusEvent focusEvent) {
        super(focusEvent.getSource());
        fFocusEvent = focusEvent;
    }

    public FocusEvent getFocusEvent() {
        return fFocusEvent;
    }
}
