/*
 * Carries a width and height into a WindowEvent sourced from the canvas and passes it to
 * browserNewWindowSizePropogator. Values go through unchanged, with no range checks.
 */
package com.melralix.windows;

import com.melralix.event.WindowEvent;

class WindowSizeTask extends CanvasEventTask
{
   public WindowSizeTask(NativeBrowserCanvas parent, int width, int height)
   {
      super(parent);
      this.width = width;
      this.height = height;
   }
   
   public void propogate()
   {
      // create a new event object
   WindowEvent event = new WindowEvent(canvas);
      event.setWidth(width);
      event.setHeight(height);
      
      canvas.browserNewWindowSizePropogator(event);
   }
   
   protected int width, height;
}
