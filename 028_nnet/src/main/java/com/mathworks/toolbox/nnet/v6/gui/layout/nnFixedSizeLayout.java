package com.mathworks.toolbox.nnet.v6.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

/* A layout manager that causes a single underlying child component
to be the given size. */
public class nnFixedSizeLayout implements LayoutManager2, Serializable
{
	/**
	 * This same object is returned by all three size methods, so changing it changes every size
	 * the layout reports.
	 */
	private final Dimension size;
	private Component component = null;
	
	/* Create a new instance of this layout. */
	public nnFixedSizeLayout(final Dimension size)
	{
		this.size = size;
	}
	
	/* Adds the specified component to the layout; the constraint is ignored. */
	public void addLayoutComponent(Component component, Object constraint)
	{
		synchronized (component.getTreeLock())
		{
			// Only one child is held. Adding a second one without removing the first throws an
			// Error.
			if (this.component != null)
				throw new Error("Component is already defined.");
			this.component = component;
		}
	}
	
	/* Adds the specified component to the layout; the name is ignored. */
	public void addLayoutComponent(String name, Component component)
	{
		addLayoutComponent(component, null);
	}
	
	/* Removes the specified component from the layout. */
	public void removeLayoutComponent(Component component)
	{
		synchronized (component.getTreeLock())
		{
			if (this.component == component)
				this.component = null;
		}
	}
	
	/* Returns the fixed size. */
	public Dimension minimumLayoutSize(Container target)
	{
		// The container's insets are not added.
		return size;
	}
	
	/* Returns the fixed size. */
	public Dimension preferredLayoutSize(Container target)
	{
		return size;
	}
	
	/* Returns the fixed size. */
	public Dimension maximumLayoutSize(Container target)
	{
		return size;
	}
	
	/* Returns the alignment along the x axis. */
	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}
	
	/* Returns the alignment along the y axis. */
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}
	
	/* Invalidates the layout, indicating that if the layout manager has cached information it should be discarded. */
	public void invalidateLayout(Container target) { }
	
	/* Lays out the container. */
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			// The child is placed at the origin with the fixed size, whatever the container's
			// actual size or insets.
			if (component != null)
				component.setBounds(0, 0, size.width, size.height);
		}
	}
	
	/* Returns a string representation of the state of this layout. */
	public String toString()
	{
		return getClass().getName() + "[size=" + size  + "]";
	}
}
