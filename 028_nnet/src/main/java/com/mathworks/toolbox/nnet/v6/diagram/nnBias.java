/*
 * Bias symbol: a block-colored 30 by 30 square spanning -15 to 15 on both axes around the origin,
 * with a bold black "b" centered on it.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnAlignCenterImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class nnBias extends nnLayerImage
{

public nnBias()
{
addImage(new nnBlock(new nnConstant(new Rectangle2D.Double(-15,-15,30,30)),nnDiagramStyle.BLOCK_COLOR));
addImage(new nnAlignCenterImage(new nnStringImage("b",nnDiagramStyle.FONT,Color.BLACK)));
}

}
