/*
 * Shows a bias block and the pipe leading from it only while the exist variable is true.
 * layoutChildren places both from the number of sources by setting the position and path variables
 * passed to the child images at construction.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnVisibleImage;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

public class nnBiasGroup extends nnLayerImage
{

private final nnVariable<Boolean> exist;
private final nnVariable<Integer> numSources;
private final nnVariable<Point2D> biasPosition = new nnVariable(new Point(0,0));
private final nnVariable<Shape> postBiasPath = new nnVariable(new Rectangle(0,0,0,0));

public nnBiasGroup(nnVariable<Boolean> exist,nnVariable<Integer> numSources)
{
this.exist = exist;
this.numSources = numSources; 

addImage(new nnVisibleImage(exist,new nnLayerImage(new nnPipe(postBiasPath),new nnOffsetImage(new nnBias(),biasPosition))));
}

protected void layoutChildren()
{
if (exist.get())
{
int N = numSources.get();
// The bias sits 40 left and (N-1)*20 down; with N=3 the offset is (-40,40), and the pipe path is
// built for the last source, N-1=2.
Point.Double offset = new Point.Double(-40,(N-1)*20);
biasPosition.set(offset);
postBiasPath.set(nnLayer.netInputPipePath(N,N-1));
}
}
}
