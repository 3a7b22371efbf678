/*
 * Single arrow image at the origin pointing at zero degrees, whose bounds come from the same shape
 * that paint draws.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnArrow extends nnPrimitiveImage
{

@Override
public Rectangle2D getBounds()
{
return nnDiagramStyle.arrowShape(0,0,0).getBounds();
}

@Override
public void paint(Graphics2D g)
{
nnDiagramStyle.drawArrow(g,0,0,0);
}

}
