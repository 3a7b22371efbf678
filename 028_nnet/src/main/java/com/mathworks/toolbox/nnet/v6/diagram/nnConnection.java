/*
 * Draws a connection as a pipe along a dynamic path ending in an arrowhead, and keeps the source
 * and sink nodes it joins.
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

public class nnConnection extends nnPrimitiveImage
{

private final nnDynamic<Shape> path;
private final nnNode source;
private final nnNode sink;

public nnConnection(nnDynamic<Shape> path,nnNode source,nnNode sink)
{
this.path = path;
this.source = source;
this.sink = sink;
}

@Override
public Rectangle2D getBounds()
{
return path.get().getBounds();
}

@Override
public void paint(Graphics2D g)
{
nnPath nnpath = new nnGroupPath(path.get().getPathIterator(null));
// The last 15 units of the path go to the arrow: the pipe stops at a, and the triangle runs from a
// to b, 5 short of the end; for a path 100 long, the pipe covers 0 to 85 and the arrow 85 to 95.
double a = nnpath.length() - 10 - 5;
double b = nnpath.length() - 5;
nnPath tail = nnpath.distanceClip(0,a);

GeneralPath pipe = new GeneralPath();
tail.append(pipe,null);
GeneralPath arrow = nnTriangles.newTriangle(nnpath.distancePosition(a),nnpath.distancePosition(b),5);

nnDiagramStyle.drawPipe(g,pipe);
nnDiagramStyle.drawArrow(g,arrow);
}

public nnNode source()
{
return source;
}

public nnNode sink()
{
return sink;
}

}
