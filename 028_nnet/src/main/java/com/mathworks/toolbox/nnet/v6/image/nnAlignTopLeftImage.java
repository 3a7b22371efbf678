/*
 * Moves the wrapped image so the top-left corner of its bounds sits at the origin.
 */
package com.mathworks.toolbox.nnet.v6.image;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnAlignTopLeftImage extends nnAlignImage
{
	// Constructor
	//------------
	public nnAlignTopLeftImage(nnImage unalignedImage)
	{
		super(unalignedImage);
	}

	// Calculate offset
	//-----------------
	protected Point2D calcOffset()
	{
		Rectangle2D bounds = unalignedImage.getBounds();
		// Bounds starting at (4, -3) give an offset of (-4, 3).
		return new Point2D.Double(
			-bounds.getX(), -bounds.getY());
	}
}
