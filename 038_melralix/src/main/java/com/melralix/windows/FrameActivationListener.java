package com.melralix.windows;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Tells the native browser when the internal frame that holds its canvas is activated. */
class FrameActivationListener extends InternalFrameAdapter {

   protected NativeBrowserCanvas canvas;

   FrameActivationListener(NativeBrowserCanvas canvas) {
      this.canvas = canvas;
   }

   static NativeBrowserCanvas canvasOf(FrameActivationListener owner) {
      return owner.canvas;
   }

   public void internalFrameActivated(InternalFrameEvent event) {
      SwingUtilities.invokeLater(new TabSelectTask(this));
   }
}
