package com.mathworks.hg.peer.event;

/**
 * A user action on a uicontrol that is still going on (a slider being dragged) or that comes along
 * with its callback. The source is the peer.
 */
public class UicontrolUserEvent extends UicontrolEvent {
    public UicontrolUserEvent(Object peer, Object component) {
        super(peer, component);
    }
}
