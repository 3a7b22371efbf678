package com.mathworks.hg.peer;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;

class FigurePeer$37 extends AxisCanvas
{
  private final FigurePeer.FigureAxisComponent component;

  FigurePeer$37(FigurePeer.FigureAxisComponent component, GraphicsConfiguration configuration)
  {
    super(configuration);
    this.component = component;
  }

  /**
   * Draws only when the native handle is neither -1 nor 0; other callbacks are logged and dropped,
   * not retried.
   */
  public void paintCallback(Graphics g) {
    this.component.this$0.logMessage(32, "AxisCanvas.paintCallback");

    if (getNativeWindowHandle() == -1) {
      this.component.this$0.logMessage(16, "Ignoring paintCallback - nativeWindowHandle -1");
      return;
    }

    if (getNativeWindowHandle() == 0) {
      this.component.this$0.logMessage(16, "Ignoring paintCallback - nativeWindowHandle == 0");
      return;
    }
    this.component.doPaint(g);
  }
}
