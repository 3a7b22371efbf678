/*
 * Forwards AWT move and resize events of a component to NativeBrowserCanvas.a with the canvas
 * given at construction, while hide and show events are ignored.
 */
package com.melralix.windows;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class CanvasBoundsListener implements ComponentListener
{
   CanvasBoundsListener(NativeBrowserCanvas c)
   {
      canvas = c;
   }
   public void componentHidden(ComponentEvent e)
   {
   }
   public void componentMoved(ComponentEvent e)
   {
      NativeBrowserCanvas.a(canvas);
   }
   public void componentResized(ComponentEvent e)
   {
      NativeBrowserCanvas.a(canvas);      
   }
   public void componentShown(ComponentEvent e)
   {
   }
   final NativeBrowserCanvas canvas;
}
