/*
 * Draws a network input as a composite image. It has a 40 by 40 block centred on the origin, a
 * connection node offset to the block's right edge at x = 20, the title above the block and an
 * optional size label below it. The size label reads inputProperties.size, but the title comes
 * from the constructor argument.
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
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnInput extends nnLayerImage
{
  // PROPERTIES
  
  public final nnInputProperties inputProperties = new nnInputProperties();

  // GRAPHIC
  
  private final nnNode nodeShape = new nnNode();
  private final nnImage node = 
    new nnOffsetImage(
      nodeShape,
      new nnConstant<Point2D>(new Point2D.Double(20.0, 0.0))
    );
  private final nnImage block = 
    new nnBlock(
      new nnConstant<Shape>(
        new Rectangle2D.Double(
          -20.0, -20.0, 40.0, 40.0
        )
      ),
      nnDiagramStyle.SIGNAL_COLOR
    );

  // CONSTRUCTOR

  public nnInput(nnNetwork network, String title)
  {
    addImage(block);
    addImage(node);
    // The title's bottom edge sits at y = -22, two units above the block's top edge at -20.
    addImage(
      new nnOffsetImage(
        new nnAlignBottomImage(
          new nnAlignCenterHImage(
            new nnTitle(title)
          )
        ),
        new nnConstant<Point2D>(new Point(0, -22))
      )
    );
    nnAlignTopImage sizeImage =
      new nnAlignTopImage(
        new nnAlignCenterHImage(
          new nnStringImage(
            new nnInteger2String(inputProperties.size),
            nnDiagramStyle.FONT,
            Color.BLACK
          )
        )
      );
    // The top of the size text sits at y = 30, ten units below the block's bottom edge at 20.
    nnOffsetImage offsetSizeImage =
      new nnOffsetImage(
        sizeImage,
        new Point(0, 30)
      );
    // The label is always built but shown only while the network's showInputSizes flag allows it.
    addImage(
      new nnVisibleImage(
        network.showInputSizes,
        offsetSizeImage
      )
    );
  }

  // ACCESSORS

  public nnNode node() { return nodeShape; }
}
