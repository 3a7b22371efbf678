package com.melralix.event;

import java.util.EventListener;

/** Receives the mouse actions in the page. */
public interface MouseListener extends EventListener {

    public void onClick(MouseEvent event);

    public void onDoubleClick(MouseEvent event);

    public void onMouseDown(MouseEvent event);

    public void onMouseUp(MouseEvent event);
}
