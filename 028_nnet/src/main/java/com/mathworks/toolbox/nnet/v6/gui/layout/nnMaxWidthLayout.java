package com.mathworks.toolbox.nnet.v6.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

/* A layout manager that causes a single underlying child component
 * to fill the container. */
public class nnMaxWidthLayout implements LayoutManager2, Serializable
{
	/**
	 * Only the width is unbounded. The heights reported come from the child component.
	 */
	private static final int WIDTH = Integer.MAX_VALUE;
	private Component component = null;
	
	/* Create a new instance of this layout. */
	public nnMaxWidthLayout() { }
	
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
	
	/* Returns the minimum size of the child component. */
	public Dimension minimumLayoutSize(Container target)
	{
		// The child is read directly, so one must have been added before the container is sized.
		return component.getMinimumSize();
	}
	
	/* Returns an unbounded width with the child's preferred height. */
	public Dimension preferredLayoutSize(Container target)
	{
		// The height is the child's preferred height, not the container's.
		return new Dimension(WIDTH, component.getPreferredSize().height);
	}
	
	/* Returns an unbounded width with the child's maximum height. */
	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(WIDTH, component.getMaximumSize().height);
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
			final Dimension size = target.getSize();
			// The child fills the container from the origin, ignoring insets. Its height here is
			// the container's actual height rather than the height reported above.
			component.setBounds(0, 0, size.width, size.height);
		}
	}
	
	/* Returns a string representation of this layout. */
	public String toString()
	{
		return getClass().getName();
	}
}
