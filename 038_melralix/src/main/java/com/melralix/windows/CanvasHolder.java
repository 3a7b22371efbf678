package com.melralix.windows;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/** Holds a canvas and shows a picture of its page while the canvas is hidden during a resize. */
class CanvasHolder extends Panel {

   protected Image buffered;

   void setBuffered(Image image) {
      buffered = image;
   }

   public void paint(Graphics g) {
      if (buffered != null) {
         g.drawImage(buffered, 0, 0, this);
      }
   }
}
