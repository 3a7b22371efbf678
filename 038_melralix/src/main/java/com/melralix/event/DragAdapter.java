/*
 * Gives a DragListener whose five drag and drop callbacks each do nothing, so a subclass overrides
 * only the events it needs.
 */
package com.melralix.event;

/**
 * DnD and Drag listener.
 *
 */
public abstract class DragAdapter implements DragListener
{
    
    public void onDragEnter(DragEvent event) {  

        return;
    }

    public void onDragOver(DragEvent event) {
        
        return;
    }

    public void onDragExit(DragEvent event) {
        
        return;
    }

    public void onDragDrop(DragEvent event) {
        
        return;
    }
    
    public void onDragGesture(DragEvent event) {
        
        return;
    }
}
