package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * A listener for a figure window's events, such as its closing.
 */
public interface FigurePeerWindowListener extends EventListener {
    void figurePeerWindowEvent(FigurePeerWindowEvent event);
}
