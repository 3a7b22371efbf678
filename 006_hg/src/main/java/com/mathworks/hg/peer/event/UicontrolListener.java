package com.mathworks.hg.peer.event;

import java.util.EventListener;

/** The engine's listener for a uicontrol's callback. */
public interface UicontrolListener extends EventListener {
    void UicontrolAction(UicontrolEvent event);
}
