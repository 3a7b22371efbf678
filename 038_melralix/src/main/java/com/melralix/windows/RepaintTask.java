/*
 * Runnable that, when run, passes the canvas given at construction to NativeBrowserCanvas.a.
 */
package com.melralix.windows;

final class RepaintTask implements Runnable
{
   RepaintTask(NativeBrowserCanvas browser)
   {
      this.canvas = browser;
   }

   /**
    * {@inheritDoc}
    */
   public void run()
   {
      NativeBrowserCanvas.a(canvas);
   }
   
   final NativeBrowserCanvas canvas;
}
