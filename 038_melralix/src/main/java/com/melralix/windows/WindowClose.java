/*
 * On propogate, wraps the canvas in a new WindowEvent and passes it to
 * browserCloseWindowPropogator, carrying no other data.
 */
package com.melralix.windows;

import com.melralix.event.WindowEvent;

public class WindowClose extends CanvasEventTask
{
   public WindowClose(NativeBrowserCanvas parent)
   {
      super(parent);
   }
   
   public void propogate()
   {
      // create a new event object
   WindowEvent event = new WindowEvent(canvas);
      
      canvas.browserCloseWindowPropogator(event);
   }
}
