/*
 * Scales a base image down uniformly so it fits within fixed dimensions, never enlarging it, and
 * moves the top-left corner of its bounds to the origin. getBounds, paint and childPosition all
 * compute the same scale and offset from the base image's current bounds. Changes to the base
 * image reach this image's watchers.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class nnFitImage extends nnImage
{
	// Properties
	//-----------
	private final nnImage baseImage;
	/**
	 * x is the widest and y the tallest the scaled image may be; the point is not watched, so
	 * changes to it send no notification.
	 */
	private final Point2D dimensions;
	
	// Constructors
	//-------------
	public nnFitImage(nnImage image, Point2D dimensions)
	{
		this.baseImage = image;
		this.dimensions = dimensions;
		
		baseImage.addWatcher(dependencyWatcher);
	}
	
	public void retire()
	{
		baseImage.removeWatcher(dependencyWatcher);
		
		super.retire();
	}

	// Bounds
	//-------
	public Rectangle2D getBounds()
	{
		Rectangle2D bounds = baseImage.getBounds();
		double scale = calcScale();
		// The result always starts at the origin because paint moves the base image's corner
		// there.
		return new Rectangle2D.Double(0, 0, bounds.getWidth()*scale, bounds.getHeight()*scale);
	}

	// Paint
	//------
	public void paint(Graphics2D g)
	{
		double scale = calcScale();
		Point2D offset = calcOffset(scale);
		// Translating first and then scaling maps a base point p to p * scale - origin * scale,
		// which places the base bounds' corner at (0, 0).
		g.translate(offset.getX(), offset.getY());
		g.scale(scale, scale);
		baseImage.paint(g);
		// The two steps are undone in reverse order to restore the caller's transform.
		g.scale(1.0/scale, 1.0/scale);
		g.translate(-offset.getX(), -offset.getY());
	}
	
	// Calculate scale
	//----------------
	private double calcScale()
	{
		double x = dimensions.getX();
		double y = dimensions.getY(); 
		Rectangle2D bounds = baseImage.getBounds();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		// Limits 100 by 50 with base 200 by 50 give sc = 0.5 and sr = 1, so the scale is 0.5; a
		// zero width gives infinity, which the clamp turns into 1.
		double sc = x / w;
		if (sc > 1) { sc = 1; }
		double sr = y / h;
		if (sr > 1) { sr = 1; }
		// Taking the smaller ratio keeps the aspect ratio and fits both limits.
		return (sc < sr) ? sc : sr;
	}
	
	// Calculate offset
	//-----------------
	private Point2D calcOffset(double scale)
	{
		Rectangle2D bounds = baseImage.getBounds();
		return new Point2D.Double(-bounds.getX()*scale, -bounds.getY()*scale);
	}

	// Get child position within image
	//--------------------------------
	public Point2D childPosition(nnImage i)
	{
		if (i == this) { return new Point(0, 0); }
		else
		{
			double scale = calcScale();
			// Scales the descendant's position and adds the offset, matching the transform that
			// paint applies.
			return nnPoints.sum(
				nnPoints.multiply(baseImage.childPosition(i), scale),
				calcOffset(scale));
		}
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
