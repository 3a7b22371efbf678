/*
 * Forwards Look In picks to FindFilesViewJavaImpl.lookInEvent on every mouse release and on item
 * selection. Deselection events are ignored, so changing the choice triggers one call rather than
 * two.
 */
package com.mathworks.mde.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for picking a Look In location
 */
final class LookInListener extends MouseAdapter implements ItemListener
{
    private FindFilesViewJavaImpl findFiles;

    LookInListener(FindFilesViewJavaImpl parent)
    {
        findFiles = parent;
    }

    public void mouseReleased( MouseEvent e ) {
        findFiles.lookInEvent();
    }    

    public void itemStateChanged( ItemEvent e ) {
        if( e.getStateChange() == ItemEvent.SELECTED ) {
            findFiles.lookInEvent();
        }
    }
}
