package com.melralix.windows;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Destroys the pop-up frame's browser when the frame is closed. */
class PopupCloseListener extends WindowAdapter {

   protected PopupFrame frame;

   PopupCloseListener(PopupFrame frame) {
      this.frame = frame;
   }

   public void windowClosing(WindowEvent event) {
      BrowserFactory.destroyBrowser(frame.browser);
      frame.dispose();
   }
}
