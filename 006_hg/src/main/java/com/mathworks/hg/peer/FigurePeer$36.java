package com.mathworks.hg.peer;

import java.awt.Graphics;

class FigurePeer$36 extends AxisPanel
{
  private final FigurePeer.FigureAxisComponent component;

  FigurePeer$36(FigurePeer.FigureAxisComponent component)
  {
    this.component = component;
  }

  /**
   * Both paint paths draw through doPaint; only paint sets the native handle first.
   */
  public void paintCallback(Graphics g)
  {
    this.component.doPaint(g);
  }

  public void paint(Graphics g) {
    setNativeWindowHandle(1);
    this.component.doPaint(g);
  }
}
