/*
 * Draws one neuron layer as a composite image. The parts are a rounded background, weight groups
 * and an optional bias feeding a net input collector, a transfer symbol at x = 40, and an output
 * pipe ending in a node at x = 80, plus a title and optional size labels. The instance initializer
 * builds the images and the constructor stacks them. newWeightGroup appends groups, and
 * layoutChildren must run afterwards to recount sources and place the title, labels and
 * background. numSources is shared with the transfer, the bias group and every weight group.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;
import com.mathworks.toolbox.nnet.v6.image.nnAlignBottomImage;
import com.mathworks.toolbox.nnet.v6.image.nnAlignCenterHImage;
import com.mathworks.toolbox.nnet.v6.image.nnAlignTopImage;
import com.mathworks.toolbox.nnet.v6.image.nnCenterRowImage;
import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.image.nnSwitchImage;
import com.mathworks.toolbox.nnet.v6.image.nnVisibleImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnInteger2String;
import com.mathworks.toolbox.nnet.v6.variables.nnTransformed;
import com.mathworks.toolbox.nnet.v6.variables.nnTransforms;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

/**
 * Layer presents the user the visual and programmable
 * representation of a layer of neurons for diagramming.
 */

public class nnLayer extends nnLayerImage
{
  // LAYER PROPERTIES

  public final nnLayerProperties layerProperties =
    new nnLayerProperties();

  // GRAPHIC
  
  private final nnImage titleImage;
  private final nnVariable<Point2D> titlePosition;
  private final nnImage offsetTitleImage;
  private final nnNetInput netInput;
  /**
   * Starts at 0 and changes only in layoutChildren, so it stays 0 until the first layout.
   */
  private nnVariable<Integer> numSources = new nnVariable<Integer>(0);
  private final nnTransfer transfer;
  private final nnVariable<Point2D> transferPosition;
  private final nnImage offsetTransfer;
  private final nnLayerImage weightGroupsImage;
  private final Vector<nnWeightGroup> weights =
    new Vector<nnWeightGroup>();
  private final nnBiasGroup biasGroupImage;
  private final nnImage outputPipeArrow;
  /**
   * Runs from the origin to x = 80, where offsetOutputNode places the output node and where the
   * background's right edge ends.
   */
  private final Shape outputPath = new Line2D.Double(0.0, 0.0, 80.0, 0.0);
  private final nnNode outputNode;
  private final nnImage offsetOutputNode;
  private final nnImage layerBackgroundImage;
  private final nnVariable<Shape> backgroundShape =
    new nnVariable<Shape>(new Rectangle());
  private final nnVariable<Point2D> sizePosition =
    new nnVariable<Point2D>(new Point(0, 0));

  {
    titleImage = 
      new nnAlignBottomImage(
        new nnAlignCenterHImage(
          new nnTitle(layerProperties.title)
        )
      );
    titlePosition = new nnVariable<Point2D>(new Point(0, 0));
    offsetTitleImage =
      new nnOffsetImage(
        titleImage,
        titlePosition
      );
    netInput =
      new nnNetInput(
        layerProperties.netInputFunction
      );
    transfer =
      new nnTransfer(
        layerProperties.transferFunction,
        numSources
      );
    transferPosition = new nnVariable<Point2D>(new Point(0, 0));
    offsetTransfer =
      new nnOffsetImage(
        transfer,
        new nnConstant<Point2D>(new Point2D.Double(40.0, 0.0))
      );
    weightGroupsImage = new nnLayerImage();
    biasGroupImage =
      new nnBiasGroup(
        layerProperties.hasBias,
        numSources
      );
    outputPipeArrow =
      new nnPipeWithArrow(
        new nnConstant<Shape>(outputPath)
      );
    outputNode = new nnNode();
    offsetOutputNode =
      new nnOffsetImage(
        outputNode,
        new nnConstant<Point2D>(new Point(80, 0))
      );

    layerBackgroundImage = new nnLayerBoundary(backgroundShape);
  }

  // CONSTRUCTOR
  
  public nnLayer(nnNetwork network)
  {
    addImage(layerBackgroundImage);
    addImage(outputPipeArrow);
    addImage(biasGroupImage);
    addImage(weightGroupsImage);
    addImage(netInput);
    addImage(offsetTransfer);
    addImage(offsetOutputNode);
    addImage(offsetTitleImage);

    // Size labels

    nnTransformed sizeUnknown =
      new nnTransformed<>(layerProperties.size, nnTransforms.isNull);

    nnStringImage sizeLabel =
      new nnStringImage(
        new nnInteger2String(layerProperties.size),
        nnDiagramStyle.FONT, Color.BLACK);

    nnStringImage sizeUnknownLabel =
        new nnStringImage("?", nnDiagramStyle.FONT, Color.RED);

    // Switches between the red "?" label and the numeric size label using the sizeUnknown test on
    // layerProperties.size.
    nnSwitchImage sizeImage =
        new nnSwitchImage(
          sizeUnknown,
          sizeUnknownLabel,
          sizeLabel);

    nnOffsetImage offsetSizeImage =
    new nnOffsetImage(
      new nnAlignTopImage(
        new nnAlignCenterHImage(
          sizeImage)),
      sizePosition);

    addImage(
      new nnVisibleImage(
        network.showLayerSizes,
        offsetSizeImage));

    // Dimension symbols

    nnStringImage xImage =
        new nnStringImage(" x ",nnDiagramStyle.FONT,Color.BLACK);

    nnStringImage xUnknownImage =
        new nnStringImage(" x ",nnDiagramStyle.FONT,Color.RED);

    nnSwitchImage xsyImage =
        new nnSwitchImage(sizeUnknown,xUnknownImage,xImage);

    // The same sizeImage sits on both sides, so the row reads as size x size, for example "10 x
    // 10". The separator switches on the same test as the labels.
    nnCenterRowImage sizeRow =
        new nnCenterRowImage(
          sizeImage,
          xsyImage,
          sizeImage);

    nnOffsetImage offsetDimensionsImage =
        new nnOffsetImage(
          new nnAlignTopImage(
            new nnAlignCenterHImage(
              sizeRow)),
          sizePosition);

    // The dimension row shares sizePosition with the size label. Each is gated by its own network
    // flag.
    addImage(
      new nnVisibleImage(
        network.showDimensions,
        offsetDimensionsImage));
  }

  // LAYER PROPERTIES

  public nnLayerProperties layerProperties()
  {
    return layerProperties;
  }

  // WEIGHT GROUPS

  public nnWeightGroup newWeightGroup()
  {
    // The index is the count before adding, so groups are numbered 0, 1, 2 and so on in creation
    // order. numSources is not updated here but only in layoutChildren.
    int index = weights.size();
    nnWeightGroup weightGroup =
      new nnWeightGroup(
        index,
        numSources,
        layerProperties.hasDelays
      );
    weights.add(weightGroup);
    weightGroupsImage.addImage(weightGroup);
    return weightGroup;
  }

  // LAYOUT

  protected void layoutChildren()
  {
    int numWeights = weights.size();
    int numSignals =
      numWeights + (layerProperties.hasBias.get() ? 1 : 0);

    numSources.set(numSignals);

    // Each signal adds 20 units above and below the origin, plus a 5-unit margin. With two weight
    // groups and a bias, numSignals = 3 gives topY = -65 and bottomY = 65.
    double topY = -(numSignals * 20.0 + 5.0);
    double bottomY = numSignals * 20.0 + 5.0;

    // Runs after numSources is set, so the bias and weight groups lay out with the new count.
    biasGroupImage.layoutChildren();

    for (int i=0; i < weights.size(); i++)
    {
      nnWeightGroup weight = weights.get(i);
      weight.layoutChildren();
    }
    // The title is centred over the tile, 2 units above the background. getTileCenter is 0 without
    // delays and -20 with them.
    titlePosition.set(
      new Point2D.Double(
        getTileCenter(),
        topY - 2.0
      )
    );
    transferPosition.set(new Point(40, 0));
    sizePosition.set(new Point2D.Double(40.0, bottomY + 2.0));
    // The tile spans x = -80 to 80 without delays and -120 to 80 with them, so its right edge
    // stays at the output node. The corner arcs are 20 units.
    backgroundShape.set(
      new RoundRectangle2D.Double(
        -getTileLeft(),
        topY,
        getTileWidth(),
        bottomY - topY,
        20.0,
        20.0
      )
    );
  }

  // UTILITIES
  
  protected static Shape netInputPipePath(int totalSignals, int index)
  {
    // Starts signals 40 units apart, centred on y = 0, all at x = -30 and all ending at the
    // origin. For totalSignals = 3, indices 0, 1 and 2 start at y = -40, 0 and 40.
    double y = (1 - totalSignals) * 20.0 + index * 40.0;
    GeneralPath path = new GeneralPath();
    path.moveTo(-30.0f, (float)y);
    if (totalSignals == 1)
    {
      path.lineTo(0, 0);
    }
    else
    {
      // fraction runs from 0 for the first signal to 0.5 for the last. For example, totalSignals =
      // 3 and index = 1 give 0.25, so fractionAngleToPoint receives -0.5 and the result, scaled by
      // 5, becomes the second control point.
      double fraction = index / (2.0 * (totalSignals - 1));
      Point2D delta = nnPoints.fractionAngleToPoint(-0.25 - fraction);
      Point2D midpoint = nnPoints.multiply(delta, 5.0);
      path.curveTo(
        -15, (float)y, 
        (float)midpoint.getX(), (float)midpoint.getY(),
        0.0f, 0.0f
      );
    }
    return(path);
  }

  // ACCESSORS

  public Vector<nnWeightGroup> weightGroups() { return weights; }

  public double getTileWidth()
  {
    return(layerProperties.hasDelays.get() ? 200.0 : 160.0);
  }

  public double getTileLeft()
  {
    return(layerProperties.hasDelays.get() ? 120.0 : 80.0);
  }

  public double getTileRight()
  {
    return(80.0);
  }

  public double getTileCenter()
  {
    return ((getTileRight() - getTileLeft()) / 2.0);
  }

  public nnNode outputNode() { return outputNode; }
    
  /**
   * Gives the count that layoutChildren stores in numSources, but computes it fresh from the
   * current weight groups and hasBias.
   */
  public int getNumSignals()
  {
    return weights.size() + (layerProperties.hasBias.get() ? 1 : 0);
  }
}
