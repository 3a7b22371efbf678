package com.melralix.windows;

/** An event of the native browser, passed on to the canvas's listeners on the event thread. */
abstract class CanvasEventTask implements Runnable {

   protected NativeBrowserCanvas canvas;

   CanvasEventTask(NativeBrowserCanvas canvas) {
      this.canvas = canvas;
   }

   public void run() {
      propogate();
   }

   public abstract void propogate();
}
