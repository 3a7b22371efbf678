/*
 * Moves the wrapped image vertically so its top edge sits at y = 0.
 */
package com.mathworks.toolbox.nnet.v6.image;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnAlignTopImage extends nnAlignImage
{
	// Constructor
	//------------
	public nnAlignTopImage(nnImage unalignedImage)
	{
		super(unalignedImage);
	}

	// Calculate offset
	//-----------------
	protected Point2D calcOffset()
	{
		Rectangle2D bounds = unalignedImage.getBounds();
		// Bounds starting at y = 7 give an offset of -7; x is unchanged.
		return new Point2D.Double(0, -bounds.getY());
	}
}
