/*
 * Reports bounds that are at least a required width and height, padding equally on both sides of
 * the base image where it is smaller. Bounds never shrink below the base image's own size. paint
 * draws the base image unchanged, so the padding is empty space. Changes to the base image or to
 * the required size reach this image's watchers.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnExpandImage extends nnImage
{
	// Properties
	//-----------
	private final nnImage baseImage;
	/**
	 * The x of this point is the minimum width and the y the minimum height.
	 */
	private final nnDynamic<Point2D> expand;
	
	// Constructors
	//-------------
	public nnExpandImage(nnImage baseImage, nnDynamic<Point2D> expand)
	{
		this.baseImage = baseImage;
		this.expand = expand;
		
		baseImage.addWatcher(dependencyWatcher);
		// Both the base image and the required size feed the bounds, so both are watched.
		this.expand.addWatcher(dependencyWatcher);
	}
	
	public void retire()
	{
		baseImage.removeWatcher(dependencyWatcher);
		expand.removeWatcher(dependencyWatcher);
		
		super.retire();
	}
	
	public nnExpandImage(nnImage baseImage, Point2D expand)
	{
		// A fixed size is wrapped in nnConstant so both constructors share one code path.
		this(baseImage, new nnConstant(expand));
	}

	// Bounds
	//-------
	public Rectangle2D getBounds()
	{
		Rectangle2D bounds = baseImage.getBounds();
		Point2D offset = calcOffset();
		// For a base width 40 and required width 100 the offset is 30, so x moves left by 30 and
		// the width becomes 40 + 60 = 100.
		return new Rectangle2D.Double(
			bounds.getX() - offset.getX(),
			bounds.getY() - offset.getY(),
			bounds.getWidth() + 2 * offset.getX(),
			bounds.getHeight() + 2 * offset.getY());
	}

	// Paint
	//------
	public void paint(Graphics2D g)
	{
		// The base image keeps its own coordinates; getBounds centres the padding around it
		// instead of moving it.
		baseImage.paint(g);
	}

	// Get child position within image
	//--------------------------------
	public Point2D childPosition(nnImage i)
	{
		if (i == this) { return new Point(0, 0); }
		else
		{
			// Padding adds no shift, so descendant positions pass through from the base image.
			return baseImage.childPosition(i);
		}
	}
	
	// Calculate offset
	//-----------------
	private Point2D calcOffset()
	{
		Rectangle2D bounds = baseImage.getBounds();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		double ew = expand.get().getX();
		double eh = expand.get().getY();
		
		// Each axis is padded by half the shortfall, and by zero when the base is already at least
		// as large.
		return new Point2D.Double(
			(w >= ew) ? 0 : ((ew - w) / 2),
			(h >= eh) ? 0 : ((eh - h) / 2));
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
