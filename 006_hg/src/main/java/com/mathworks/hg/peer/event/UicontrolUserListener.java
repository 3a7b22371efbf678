package com.mathworks.hg.peer.event;

import java.util.EventListener;

/** The engine's listener for the user actions on a uicontrol. */
public interface UicontrolUserListener extends EventListener {
    void UicontrolUserAction(UicontrolUserEvent event);
}
