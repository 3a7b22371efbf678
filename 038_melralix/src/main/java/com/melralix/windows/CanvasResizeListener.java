package com.melralix.windows;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.SwingUtilities;

final class CanvasResizeListener implements ComponentListener
{
   /**
    * Basic constructor
    */
   CanvasResizeListener(NativeBrowserCanvas c)
   {
      canvas = c;
   }
   /**
    * {@inheritDoc}
    */
   public void componentHidden(ComponentEvent e)
   {
   }
   /**
    * {@inheritDoc}
    */
   public void componentMoved(ComponentEvent e)
   {
   }
   /**
    * Handles the component resizing by refreshing the canvas later on the event thread
    */
   public void componentResized(ComponentEvent e)
   {
      SwingUtilities.invokeLater(new CanvasResizeTask(this));
   }
   /**
    * {@inheritDoc}
    */
   public void componentShown(ComponentEvent e)
   {
   }
   final NativeBrowserCanvas canvas;
}
