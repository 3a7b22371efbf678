/*
 * Draws a path as a pipe that ends in an arrowhead. The path's length is measured, the pipe is
 * clipped to end 15 units before the path does, and a triangle spans from 15 to 5 units before the
 * end.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.geometry.nnTriangles;
import com.mathworks.toolbox.nnet.v6.geometry.paths.nnGroupPath;
import com.mathworks.toolbox.nnet.v6.geometry.paths.nnPath;
import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class nnPipeWithArrow extends nnPrimitiveImage
{
  private final nnDynamic<Shape> path;
  
  public nnPipeWithArrow(nnDynamic<Shape> shape)
  {
    this.path = shape;
  }

  public Rectangle2D getBounds()
  {
    return path.get().getBounds();
  }
  
  public void paint(Graphics2D g)
  {
    nnPath groupPath = new nnGroupPath(path.get().getPathIterator(null));

    // For example, on a 100-unit path the pipe covers 0 to 85 and the arrow covers 85 to 95.
    double arrowBegin = groupPath.length() - 10 - 5;
    double arrowEnd = groupPath.length() - 5;
    
    nnPath pipePath = groupPath.distanceClip(0,arrowBegin);
    GeneralPath pipeShape = new GeneralPath();
    pipePath.append(pipeShape,null);
    
    GeneralPath arrowShape = nnTriangles.newTriangle(
      groupPath.distancePosition(arrowBegin),
      groupPath.distancePosition(arrowEnd),
      5);

    nnDiagramStyle.drawPipe(g,pipeShape);
    nnDiagramStyle.drawArrow(g,arrowShape);
  }
}
