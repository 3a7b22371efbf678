/*
 * Lays child images out left to right, each one centred vertically within the height of the
 * tallest child. getBounds starts at the origin, with the summed child widths as width and the
 * largest child height as height. paint and childPosition redo the same layout from the current
 * child bounds on every call. A shared watcher on each child, together with addImage and
 * removeImage, tells this image's watchers when the layout changes.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class nnCenterRowImage extends nnImage
{
	// Properties
	//-----------
	private final Vector<nnImage> childImages;
	
	// Constructors
	//-------------
	public nnCenterRowImage()
	{
		this.childImages = new Vector<nnImage>();

		for (int i = 0; i < childImages.size(); i++)
		{
			childImages.get(i).addWatcher(dependencyWatcher);
		}
	}
	
	/**
	 * Images are kept in argument order, which is the left-to-right order of the row.
	 */
	public nnCenterRowImage(nnImage ... images)
	{
		this.childImages = new Vector<nnImage>();

		for (int i = 0; i < images.length; i++)
		{
			childImages.add(images[i]);
		}
		
		for (int i = 0; i < childImages.size(); i++)
		{
			childImages.get(i).addWatcher(dependencyWatcher);
		}
	}

	/**
	 * Detaches from every child before clearing the list, so no child keeps notifying a retired
	 * row.
	 */
	public void retire()
	{
		for (int i = 0; i < childImages.size(); i++)
		{
			childImages.get(i).removeWatcher(dependencyWatcher);
		}
		
		childImages.clear();
		
		super.retire();
	}

	// Bounds
	//-------
	public final Rectangle2D getBounds()
	{
		// With no children the bounds are a 0 by 0 rectangle at the origin.
		double width = 0;
		double height = 0;
		
		for (int i = 0; i < childImages.size(); i++)
		{
			nnImage child = childImages.get(i);
			Rectangle2D bounds = child.getBounds();
			width += bounds.getWidth();
			if (bounds.getHeight() > height)
			{
				height = bounds.getHeight();
			}
		}
	
		return new Rectangle2D.Double(0, 0, width, height);
	}

	// Paint
	//------
	public final void paint(Graphics2D g)
	{
		Rectangle2D bounds = getBounds();
		double height = bounds.getHeight();
		double x = 0;
		
		for (int i = 0; i < childImages.size(); i++)
		{
			nnImage child = childImages.get(i);
			Rectangle2D childBounds = child.getBounds();
			// With row height 30 and child bounds y = -5, height 10: y = (30 - 10) / 2 + 5 = 15,
			// so the child's top lands at 10, centred.
			double y = (height - childBounds.getHeight()) / 2 - childBounds.getY();
			// Subtracting the child's own x puts its left edge exactly at the running x, whatever
			// its bounds origin.
			double childX = x - childBounds.getX();
			
			g.translate(childX, y);
			child.paint(g);
			g.translate(-childX, -y);
			
			// Children touch edge to edge, with no gap added between them.
			x += childBounds.getWidth();
		}
	}

	// Add image
	//----------
	public final void addImage(nnImage i)
	{
		childImages.add(i);
		i.addWatcher(dependencyWatcher);
		// Adding a child changes the row's width and maybe its height, so watchers are told at
		// once.
		notifyWatchers();
	}

	// Remove image
	//-------------
	public final void removeImage(nnImage i)
	{
		i.removeWatcher(dependencyWatcher);
		// Vector.remove drops only the first occurrence; watchers are notified even when the image
		// was not in the row.
		childImages.remove(i);
		notifyWatchers();
	}

	// Get child position within image
	//--------------------------------
	public Point2D childPosition(nnImage i)
	{
		Rectangle2D bounds = getBounds();
		double height = bounds.getHeight();
		if (i == this) { return new Point(0, 0); }
		else
		{
			double x = 0;
			for (int j = 0; j < childImages.size(); j++)
			{
				nnImage child = childImages.get(j);
				
				Rectangle2D childBounds = child.getBounds();
				// A null result means the child does not contain i, so the search moves to the
				// next child; the first child that matches wins.
				Point2D childPosition = child.childPosition(i);
				if (childPosition != null)
				{
					// Applies the same horizontal and vertical shift that paint uses, so positions
					// match what is drawn.
					return new Point2D.Double(
						childPosition.getX() + x - childBounds.getX(),
						childPosition.getY() + (height - childBounds.getHeight()) / 2
							- childBounds.getY());
				}
				else
				{
					x += childBounds.getWidth();
				}
			}
			
			// Null tells a caller that i is not in this row.
			return null;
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
