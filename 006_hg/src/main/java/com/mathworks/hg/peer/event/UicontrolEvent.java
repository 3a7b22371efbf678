package com.mathworks.hg.peer.event;

import java.util.EventObject;

/**
 * A uicontrol's callback: the user has set a new value (typed and pressed Enter, chose an item,
 * moved the slider, toggled). The source is the peer, from which the engine reads the value.
 */
public class UicontrolEvent extends EventObject {
    private final Object fComponent;

    public UicontrolEvent(Object peer, Object component) {
        super(peer);
        fComponent = component;
    }

    /** The Swing component the user acted on. */
    public Object getComponent() {
        return fComponent;
    }
}
