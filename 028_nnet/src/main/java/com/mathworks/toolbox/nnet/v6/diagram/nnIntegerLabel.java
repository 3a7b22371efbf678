/*
 * Draws an integer as text with a soft drop shadow. One string conversion feeds two string images.
 * A translucent black copy offset by (1.5, 1.5) is added first, and the opaque black text is added
 * after it.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnInteger2String;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * IntegerLabel displays an integer with drop shadow at a point.
 */

public final class nnIntegerLabel extends nnLayerImage
{
  final private nnDynamic<String> integer2String;
  final private nnImage shadowImage;
  final private nnImage offsetShadowImage;
  final private nnImage mainImage;
  /**
   * An alpha of 32 out of 255 keeps the shadow faint.
   */
  final private static Color shadowColor = new Color(0,0,0,32);
  final private static nnConstant<Point2D> shadowOffset =
      new nnConstant<Point2D>(new Point2D.Double(1.5,1.5));

  public nnIntegerLabel(nnDynamic<Integer> integer)
  {
    // One converter serves both images, so the shadow and the text always show the same value.
    integer2String = new nnInteger2String(integer);
    shadowImage = new nnStringImage(integer2String,nnDiagramStyle.FONT,shadowColor);
    offsetShadowImage = new nnOffsetImage(shadowImage,shadowOffset);
    mainImage = new nnStringImage(integer2String,nnDiagramStyle.FONT,Color.BLACK);
    addImage(offsetShadowImage);
    addImage(mainImage);
  }

  /**
   * Retires every object the constructor created, including the shared converter, before running
   * the superclass's own retire.
   */
  public void retire()
  {
    integer2String.retire();
    shadowImage.retire();
    offsetShadowImage.retire();
    mainImage.retire();
    super.retire();
  }
}
