package com.melralix.windows;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the pop-up frame's browser out again when the frame is resized. */
class a extends ComponentAdapter {

   protected PopupFrame frame;

   a(PopupFrame frame) {
      this.frame = frame;
   }

   public void componentResized(ComponentEvent event) {
      frame.validate();
   }
}
