/*
 * Base type for composable images. Each subclass reports its bounds in its own coordinates, paints
 * itself onto a Graphics2D, and gives the position of a descendant image, or null when it does not
 * contain one. Wrapping images watch their parts through addWatcher and forward changes with
 * notifyWatchers.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public abstract class nnImage implements nnDynamic<Object>
{
	// Properties
	//-----------
	private final Vector<nnChangeWatcher> watchers = new Vector<nnChangeWatcher>();

	// Retire
	//-------
	public void retire() {}

	// Get image
	//----------
	public Object get()
	{
		// get and set exist only to satisfy nnDynamic; images are read through getBounds and paint
		// instead.
		throw new Error("Not implemented.");
	}

	// Set image
	//----------
	public void set(Object newImage)
	{
		throw new Error("Not implemented.");
	}
	
	// Bounds
	//-------
	public abstract Rectangle2D getBounds();

	// Paint
	//------
	public abstract void paint(Graphics2D g);
	
	// Get child position within image
	//--------------------------------
	public abstract Point2D childPosition(nnImage i);

	// Watchers
	//---------
	public final void addWatcher(nnChangeWatcher watcher)
	{
		watchers.add(watcher);
	}

	public final void removeWatcher(nnChangeWatcher watcher)
	{
		// Vector.remove drops only the first matching entry.
		watchers.remove(watcher);
	}

	protected final void notifyWatchers()
	{
		// The size is read again on each pass, so watchers added during notification are also
		// called.
		for (int i = 0; i < watchers.size(); i++)
		{
			watchers.elementAt(i).changed();
		}
	}
}
