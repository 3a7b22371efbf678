package com.mathworks.hg.peer.event;

import java.util.EventObject;

import javax.swing.AbstractButton;

/** A click on a figure tool bar button; the source is the button. */
public class ToolbuttonEvent extends EventObject {
    public ToolbuttonEvent(AbstractButton button) {
        super(button);
    }
}
