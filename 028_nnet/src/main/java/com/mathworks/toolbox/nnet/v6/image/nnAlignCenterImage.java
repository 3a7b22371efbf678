/*
 * Shifts the wrapped image on both axes by the negated point that nnRectangles.center gives for
 * its bounds.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;

import java.awt.geom.Point2D;

public class nnAlignCenterImage extends nnAlignImage
{
	// Constructor
	//------------
	public nnAlignCenterImage(nnImage unalignedImage)
	{
		super(unalignedImage);
	}

	// Calculate offset
	//-----------------
	protected Point2D calcOffset()
	{
		Point2D center = nnRectangles.center(unalignedImage.getBounds());
		// Both coordinates are negated, so the image moves by that point on each axis.
		return new Point2D.Double(-center.getX(), -center.getY());
	}
}
