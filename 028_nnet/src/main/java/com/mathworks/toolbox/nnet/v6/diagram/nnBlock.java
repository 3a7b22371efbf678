/*
 * Fills a shape with a fixed color using the diagram's raised block style. The shape is read from
 * its dynamic value on every bounds or paint call, so changes to it show without rebuilding the
 * block.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class nnBlock extends nnPrimitiveImage
{

private final nnDynamic<Shape> shape;
private final Color color;

public nnBlock(nnDynamic<Shape> shape,Color color)
{
this.shape = shape;
this.color = color;
}

@Override
public Rectangle2D getBounds()
{
return shape.get().getBounds2D();
}

@Override
public void paint(Graphics2D g)
{
nnDiagramStyle.drawBlock(g,shape.get(),color);
}

}
