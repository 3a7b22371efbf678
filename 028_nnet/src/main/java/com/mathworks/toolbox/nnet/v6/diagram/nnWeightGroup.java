/*
 * Draws one weight in a layer's input fan: a weight symbol, a delay box shown only while delays is
 * true, a pipe back to an input node, and a pipe from the weight to the net input. The child
 * images are built once in the constructor and read shared nnVariable positions and shapes.
 * layoutChildren rewrites those variables from the current source count and delay flag, so the
 * children move without being rebuilt.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnVisibleImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class nnWeightGroup extends nnLayerImage {
  private final int index;
  private final nnDynamic<Integer> numSources;
  public final nnDynamic<Boolean> delays;

  private final nnNode node = new nnNode();
  private final nnVariable<Point2D> weightPosition =
    new nnVariable<Point2D>(new Point(0,0));
  private final nnVariable<Shape> postWeightPath =
    new nnVariable<Shape>(new Line2D.Double(0.0,0.0,0.0,0.0));
  private final nnVariable<Shape> preWeightPath =
    new nnVariable<Shape>(new Line2D.Double(0.0,0.0,0.0,0.0));
  private final nnVariable<Point2D> nodePosition =
    new nnVariable<Point2D>(new Point(0,0));

  public nnWeightGroup(
    final int index,
    final nnVariable<Integer> numSources,
    final nnVariable<Boolean> delays)
  {
    this.index = index;
    this.numSources = numSources;
    this.delays = delays;

    addImage(new nnPipe(postWeightPath));
    // The pre-weight pipe, delay box and weight share one offset, weightPosition, so they move
    // together; the delay sits a further 40 to the left.
    addImage(new nnOffsetImage(
      new nnLayerImage(
        new nnPipe(preWeightPath),
        new nnOffsetImage(
          new nnVisibleImage(
            delays,
            new nnDelay()
          ),
          new nnConstant(new Point(-40,0))
        ),
        new nnWeight()
      ),
      weightPosition
    ));
    addImage(new nnOffsetImage(node, nodePosition));
  }

  protected void layoutChildren() {
    int numSourcesIt = numSources.get();
    // Spaces the weights 40 apart and centres them on y = 0: with 3 sources, index 0, 1 and 2 give
    // -40, 0 and 40.
    double weightY = index*40 - (numSourcesIt-1)*20;
    weightPosition.set(new Point2D.Double(-40,weightY));
    // With delays shown, the node moves from x = -80 to -120, and the pipe start, in weight-local
    // coordinates, moves from -40 to -80.
    double delayShift = delays.get() ? -40 : 0 ;
    nodePosition.set(new Point2D.Double(-80+delayShift,weightY));
    preWeightPath.set(new Line2D.Double(-40+delayShift,0,-15,0));

    postWeightPath.set(nnLayer.netInputPipePath(numSourcesIt,index));
  }

  public nnDynamic<Point2D> nodePosition() { return nodePosition; }
  public nnNode node() { return node; }
}
