/*
 * Runnable whose run passes its stored canvas to NativeBrowserCanvas.a, exactly as RepaintTask
 * does.
 */
package com.melralix.windows;

final class ValidateTask implements Runnable 
{
   ValidateTask(NativeBrowserCanvas browser)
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
