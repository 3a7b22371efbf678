/*
 * Reports the bounds of a base image grown by nnRectangles.extendBorder with a distance that can
 * change, while painting the base image unchanged, so the border is only space around it. Watchers
 * on both the base image and the distance pass their changes on to this image's watchers. The
 * double constructor wraps a fixed distance in nnConstant.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnBorderImage extends nnImage
{
	// Properties
	//-----------
	private final nnImage baseImage;
	/**
	 * Read again on every getBounds call, so a changed distance takes effect at once.
	 */
	private final nnDynamic<Double> distance;
	
	// Constructors
	//-------------
	public nnBorderImage(nnImage baseImage, nnDynamic<Double> distance)
	{
		this.baseImage = baseImage;
		this.distance = distance;
		
		baseImage.addWatcher(dependencyWatcher);
		// Either the base image or the distance changing alters the bounds, so both are watched.
		distance.addWatcher(dependencyWatcher);
	}
	
	public void retire()
	{
		baseImage.removeWatcher(dependencyWatcher);
		distance.removeWatcher(dependencyWatcher);
		
		super.retire();
	}
	
	public nnBorderImage(nnImage baseImage, double distance)
	{
		this(baseImage, new nnConstant(distance));
	}

	// Bounds
	//-------
	public Rectangle2D getBounds()
	{
		return nnRectangles.extendBorder(
			baseImage.getBounds(), distance.get());
	}

	// Paint
	//------
	public void paint(Graphics2D g)
	{
		// No translation is applied, so the base image draws in its own coordinates and only the
		// reported bounds grow.
		baseImage.paint(g);
	}

	// Get child position within image
	//--------------------------------
	public Point2D childPosition(nnImage i)
	{
		// The border adds no shift, so descendant positions pass through from the base image.
		if (i == this) { return new Point(0, 0); }
		else { return baseImage.childPosition(i); }
	}
	
	// Dependencies
	//-------------
	private final nnChangeWatcher dependencyWatcher = new nnChangeWatcher()
	{
		public void changed()
		{
			notifyWatchers();
		}
	};
}
