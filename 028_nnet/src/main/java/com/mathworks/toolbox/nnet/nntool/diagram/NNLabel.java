/*
 * Draws free text on the network canvas in a 14-point font at a grid position.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNLabel {

  NNNetworkCanvas owner;
  int x,y;
  String string;

  public NNLabel(NNNetworkCanvas owner,int x,int y,String str)
  {
	
  this.owner = owner;
  this.x = x;
  this.y = y;
  this.string = str;
  // Because the label registers itself here, constructing it is enough for the canvas to draw it.
  owner.labels.addElement(this);
}

void paint(Graphics g,int gridSize)
{
    g.setColor(Color.black);
    g.setFont(new Font("monoco",Font.PLAIN,14));
    int rx = x * gridSize;
    int ry = y * gridSize;
    // The grid point marks the left end of the text baseline, not its top.
    g.drawString(string,rx,ry);
  }

}
