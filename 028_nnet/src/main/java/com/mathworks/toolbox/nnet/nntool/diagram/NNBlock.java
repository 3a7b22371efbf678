package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Graphics;

/**
 * Box of a layer diagram, placed and sized in grid cells. Like NNLine and NNLabel it registers
 * itself with its canvas, which paints it.
 */
public abstract class NNBlock {

  NNNetworkCanvas owner;
  int x,y,w,h;

  public NNBlock(NNNetworkCanvas owner, int x, int y, int w, int h)
  {
    this.owner = owner;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    owner.blocks.addElement(this);
  }

  abstract void paint(Graphics g, int gridSize);
}
