/*
 * Draws a network output: a 40-by-40 signal-coloured block centred on the origin, a connection
 * node, a title above the block and a size label below it. The network creates each output and
 * attaches connections to node().
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnAlignBottomImage;
import com.mathworks.toolbox.nnet.v6.image.nnAlignCenterHImage;
import com.mathworks.toolbox.nnet.v6.image.nnAlignTopImage;
import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.image.nnVisibleImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnInteger2String;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnOutput extends nnLayerImage
{
  public final nnOutputProperties outputProperties = new nnOutputProperties();

  private final nnNode node;
  private final nnImage nodeImage;
  private final nnImage block;

  public nnOutput(nnNetwork network, String title)
  {
    this.node = new nnNode();
    // The node sits 20 left of centre, on the block's left edge.
    this.nodeImage = new nnOffsetImage(node,new nnConstant(new Point2D.Double(-20,0)));

    this.block = new nnBlock(
      new nnConstant(new Rectangle2D.Double(-20,-20,40,40)),
      nnDiagramStyle.SIGNAL_COLOR);

    addImage(block);
    addImage(nodeImage);

    // The title is bottom-aligned and centred, and raised 22 so it clears the block's top edge at
    // -20.
    addImage(new nnOffsetImage(
      new nnAlignBottomImage(new nnAlignCenterHImage(new nnTitle(title))),
      new nnConstant(new Point(0,-22))));
    
    nnAlignTopImage sizeImage =
      new nnAlignTopImage(
      new nnAlignCenterHImage(new nnStringImage(
      new nnInteger2String(outputProperties.size),
      nnDiagramStyle.FONT,
      Color.BLACK)));
      
    // The label is top-aligned 30 below centre, under the block's bottom edge at 20, and shows
    // outputProperties.size as text.
    nnOffsetImage offsetSizeImage = new nnOffsetImage(sizeImage,new Point(0,30));

    // The label is shown only while the network's showInputSizes flag is true.
    addImage(new nnVisibleImage(network.showInputSizes,offsetSizeImage));
  }

  public nnNode node()
  {
    return node;
  }
}
