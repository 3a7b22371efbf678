package com.melralix.windows;

import java.awt.image.BufferedImage;

final class CanvasSnapshotTask implements Runnable
{
   /**
    * Basic constructor
    */
   CanvasSnapshotTask(CanvasResizeTask task)
   {
      this.task = task;
   }
   /**
    * {@inheritDoc}
    */
   public void run()
   {
      // snapshot the canvas and swap it into the buffer
      BufferedImage img = task.listener.canvas.saveToBufferedImage(false);
      task.listener.canvas.canvasHolder.setBuffered(null);
      // request a garbage collection
      System.gc();
      
      task.listener.canvas.canvasHolder.setBuffered(img);
      task.listener.canvas.setVisible(false);
      task.listener.canvas.canvasHolder.repaint();
   }
   final CanvasResizeTask task;
}
