/*
 * Moves the wrapped image horizontally by the negated point that nnRectangles.center gives for its
 * bounds, and leaves y unchanged.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;

import java.awt.geom.Point2D;

public class nnAlignCenterHImage extends nnAlignImage
{
	// Constructor
	//------------
	public nnAlignCenterHImage(nnImage unalignedImage)
	{
		super(unalignedImage);
	}

	// Calculate offset
	//-----------------
	protected Point2D calcOffset()
	{
		Point2D center = nnRectangles.center(unalignedImage.getBounds());
		// The y offset is zero, so only horizontal placement changes and the image keeps its
		// vertical coordinates.
		return new Point2D.Double(-center.getX(), 0);
	}
}
