/*
 * When propogate runs, builds a BrowserEvent sourced from the canvas, sets the stored URL on it
 * and passes it to browserURLChangePropogator.
 */
package com.melralix.windows;

import com.melralix.event.BrowserEvent;

class UrlChangeTask extends CanvasEventTask
{
   public UrlChangeTask(NativeBrowserCanvas parent, String str)
   {
      super(parent);
      url = str;
   }
   
   public void propogate()
   {
      // create a new event object
   BrowserEvent event = new BrowserEvent(canvas);
      event.setURL(url);
      
      canvas.browserURLChangePropogator(event);
   }
   
   String url;
}
