/*
 * Moves the wrapped image vertically so its bottom edge sits at y = 0.
 */
package com.mathworks.toolbox.nnet.v6.image;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnAlignBottomImage extends nnAlignImage
{
	// Constructor
	//------------
	public nnAlignBottomImage(nnImage unalignedImage)
	{
		super(unalignedImage);
	}

	// Calculate offset
	//-----------------
	protected Point2D calcOffset()
	{
		Rectangle2D bounds = unalignedImage.getBounds();
		// If the bounds start at y = -5 with height 20, the offset is -15 and the image then spans
		// y = -20 to 0; x is unchanged.
		return new Point2D.Double(0, -bounds.getY() - bounds.getHeight());
	}
}
