package com.melralix.windows;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the pop-up frame's browser out again when the frame is resized. */
class PopupResizeListener extends ComponentAdapter {

   protected PopupFrame frame;

   PopupResizeListener(PopupFrame frame) {
      this.frame = frame;
   }

   public void componentResized(ComponentEvent event) {
      frame.validate();
   }
}
