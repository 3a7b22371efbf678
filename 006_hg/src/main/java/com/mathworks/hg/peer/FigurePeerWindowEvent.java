package com.mathworks.hg.peer;

import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * An event of a figure's window, passed on to the figure's window listeners; its id is that of
 * the window event (201 when the window is closing).
 */
public class FigurePeerWindowEvent extends WindowEvent {
    public FigurePeerWindowEvent(Window source, int id) {
        super(source, id);
    }
}
