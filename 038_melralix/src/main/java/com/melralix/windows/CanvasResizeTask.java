/*
 * Runs on the Swing event thread after a resize. Only while the canvas has lightweight dialogs
 * open, it shows the canvas, revalidates its parent, calls NativeBrowserCanvas.a and queues a
 * CanvasSnapshotTask.
 */
package com.melralix.windows;

import javax.swing.SwingUtilities;

final class CanvasResizeTask implements Runnable
{
   /**
    * Basic constructor
    */
   CanvasResizeTask(CanvasResizeListener listener)
   {
      this.listener = listener;
   }
   /**
    * {@inheritDoc}
    */
   public void run()
   {
      if (listener.canvas.lightweightDialogCount > 0)
      {
         listener.canvas.setVisible(true);
         listener.canvas.getParent().validate();
         // update bounds
         NativeBrowserCanvas.a(listener.canvas);
         // invokeLater puts the snapshot behind events already queued.
         SwingUtilities.invokeLater(new CanvasSnapshotTask(this));
      }
      
   }
   final CanvasResizeListener listener;
}
