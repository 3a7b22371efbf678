/*
 * Delay symbol: the fixed delay picture, with a bold black "D" centered on it and shifted one unit
 * right of the origin.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnAlignCenterImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;

import java.awt.Color;
import java.awt.geom.Point2D;

public class nnDelay extends nnLayerImage
{

public nnDelay()
{
addImage(new nnDelayBlock());
addImage(new nnOffsetImage(new nnAlignCenterImage(new nnStringImage("D",nnDiagramStyle.FONT,Color.BLACK)),new Point2D.Double(1,0)));
}

}
