/*
 * Declares the five callbacks a listener receives during drag and drop, each passed a DragEvent.
 */
package com.melralix.event;

import java.util.EventListener;

/**
 * Drag & Drop Listener
 *
 */
public interface DragListener extends EventListener
{  

    public void onDragEnter (DragEvent event);

    public void onDragOver (DragEvent event);

    public void onDragExit (DragEvent event);

    public void onDragDrop (DragEvent event);

    public void onDragGesture (DragEvent event);
    
}
