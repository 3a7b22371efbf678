/*
 * Wraps another image and shifts it by an offset that each subclass computes from the wrapped
 * image's current bounds. getBounds, paint and childPosition all apply that same offset,
 * recomputed on each call, so they stay consistent as the wrapped image changes. A watcher on the
 * wrapped image passes its changes on to this image's own watchers until retire detaches it.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;
import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class nnAlignImage extends nnImage
{
	// Properties
	//-----------
	protected final nnImage unalignedImage;

	// Constructor
	//------------
	public nnAlignImage(nnImage unalignedImage)
	{
		this.unalignedImage = unalignedImage;
		// dependencyWatcher is already set here because field initialisers run before the
		// constructor body, even though the field is declared further down.
		unalignedImage.addWatcher(dependencyWatcher);
	}
	
	public void retire()
	{
		// Detaching stops the wrapped image from notifying this one once it is discarded.
		unalignedImage.removeWatcher(dependencyWatcher);
		super.retire();
	}

	// Copy unaligned image and translate
	//-----------------------------------
	public final Rectangle2D getBounds()
	{
		return nnRectangles.translate(
			unalignedImage.getBounds(), calcOffset());
	}

	// Paint  unaligned image
	//-----------------------
	public final void paint(Graphics2D g)
	{
		// The offset is computed once and used for both translations, so the translate back
		// exactly undoes the first.
		Point2D offset = calcOffset();
		g.translate(offset.getX(), offset.getY());
		unalignedImage.paint(g);
		// Translating back restores the caller's Graphics2D transform for whatever it paints next.
		g.translate(-offset.getX(), -offset.getY());
	}
	
	// Get child position within image
	//--------------------------------
	public final Point2D childPosition(nnImage i)
	{
		if (i == this) { return new Point(0, 0); }
		else
		{
			// A descendant's position is its place in the wrapped image plus the same offset that
			// paint applies.
			return nnPoints.sum(
				unalignedImage.childPosition(i), calcOffset());
		}
	}

	// Calcualte offset
	//-----------------
	protected abstract Point2D calcOffset();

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
