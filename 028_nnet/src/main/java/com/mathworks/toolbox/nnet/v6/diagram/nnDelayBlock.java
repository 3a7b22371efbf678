/*
 * Draws the fixed delay picture with its top-left corner at (-15,-15), matching the 30 by 30
 * bounds centered on the origin that getBounds reports.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.gui.nnImages;
import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnDelayBlock extends nnPrimitiveImage
{

@Override
public Rectangle2D getBounds()
{
return new Rectangle2D.Double(-15,-15,30,30);
}

@Override
public void paint(Graphics2D g)
{
g.drawImage(nnImages.DELAY_30,null,-15,-15);
}

}
