package com.mathworks.hg.peer.event;

import java.util.EventListener;

/** The engine's listener for clicks on a tool bar button. */
public interface ToolbuttonListener extends EventListener {
    void ToolbuttonClicked(ToolbuttonEvent event);
}
