/*
 * When propogate runs, builds a BrowserEvent sourced from the canvas, sets the stored title on it
 * and hands it to browserTitleChangePropogator.
 */
package com.melralix.windows;

import com.melralix.event.BrowserEvent;

class TitleChangeTask extends CanvasEventTask
{
   public TitleChangeTask(NativeBrowserCanvas parent, String title)
   {
      super(parent);
      this.title = title;
   }
   
   public void propogate()
   {
      // create a new event object
   BrowserEvent event = new BrowserEvent(canvas);
      event.setTitle(title);
      
      canvas.browserTitleChangePropogator(event);
   }
   
   String title;
}
