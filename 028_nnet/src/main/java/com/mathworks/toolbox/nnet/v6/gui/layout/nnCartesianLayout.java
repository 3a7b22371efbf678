/*
 * Implements a nine-region AWT layout manager that holds at most one component for each compass
 * position plus the center, arranged as a three-by-three grid. Adding a component stores it in the
 * slot named by its string constraint, and removing a component clears the slot that holds it. The
 * minimum and preferred sizes add up the widest west, center and east columns and the tallest
 * north, center and south rows among visible components, plus gaps and insets. layoutContainer
 * gives the outer bands their preferred extents and hands all leftover space to the middle row and
 * column. All slot reads and writes happen under the AWT tree lock.
 */
package com.mathworks.toolbox.nnet.v6.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

public class nnCartesianLayout implements LayoutManager2, Serializable
{
	/**
	 * Horizontal gap placed between adjacent occupied columns; vgap below does the same between
	 * occupied rows.
	 */
	int hgap;
	int vgap;

	/**
	 * Each slot holds one reference; adding again under the same name overwrites it, and the
	 * earlier component is no longer placed by this layout.
	 */
	Component north;
	Component northeast;
	Component east;
	Component southeast;
	Component south;
	Component southwest;
	Component west;
	Component northwest;
	Component center;
	
	/**
	 * These values are the exact, case-sensitive strings that addLayoutComponent compares against.
	 */
	public final static String NORTH = "North";
	public final static String NORTHEAST = "Northeast";
	public final static String EAST = "East";
	public final static String SOUTHEAST = "Southeast";
	public final static String SOUTH = "South";
	public final static String SOUTHWEST = "Southwest";
	public final static String WEST = "West";
	public final static String NORTHWEST = "Northwest";
	public final static String CENTER = "Center";
	
	public nnCartesianLayout()
	{
		// Zero gaps, so occupied bands sit edge to edge.
		this(0, 0);
	}
  
	/* Constructs a new layout with the specified gaps. */
	public nnCartesianLayout(int hgap, int vgap)
	{
		this.hgap = hgap;
		this.vgap = vgap;
	}
  
	public int getHgap()
	{
		return hgap;
	}
	
	public void setHgap(int hgap)
	{
		this.hgap = hgap;
	}
	
	public int getVgap()
	{
		return vgap;
	}
	
	public void setVgap(int vgap)
	{
		this.vgap = vgap;
	}
	
	/* Adds the specified component with the specified constraints to the layout. */
	public void addLayoutComponent(Component component, Object constraint)
	{
		// Takes the same tree lock that the sizing and layout methods take, so slot changes cannot
		// interleave with a layout pass.
		synchronized (component.getTreeLock())
		{
			// A null constraint passes through and later becomes the center; any non-String type
			// is rejected here, before the cast below could fail.
			if ((constraint != null ) && !(constraint instanceof String))
				throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)" );
			addLayoutComponent((String)constraint, component);
		}
	}
	
	/* Adds the specified component at the position named by the constraint; null means center. */
	public void addLayoutComponent(String name, Component component)
	{
		synchronized (component.getTreeLock())
		{
			// A null name places the component in the center slot.
			if (name == null) 
				name = "Center";
			
			// Matching is exact, so "north" in lower case throws; an unknown name leaves every
			// slot unchanged.
			if ("Center".equals(name))
				center = component;
			else if ("North".equals(name))
				north = component;
			else if ("Northeast".equals(name))
				northeast = component;
			else if ("East".equals(name))
				east = component;
			else if ("Southeast".equals(name))
				southeast = component;
			else if ("South".equals(name))
				south = component;
			else if ("Southwest".equals(name))
				southwest = component;
			else if ("West".equals(name))
				west = component;
			else if ("Northwest".equals(name))
				northwest = component;
			else
				throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
		}
	}
	
	/* Removes the specified component from the layout. */
	public void removeLayoutComponent(Component component)
	{
		synchronized (component.getTreeLock())
		{
			// Compares by identity and clears only the first slot that matches, in this order; a
			// component that is in no slot is silently ignored.
			if (component == center)
				center = null;
			else if (component == north)
				north = null;
			else if (component == northeast)
				northeast = null;
			else if (component == south)
				south = null;
			else if (component == southeast)
				southeast = null;
			else if (component == east)
				east = null;
			else if (component == southwest)
				southwest = null;
			else if (component == west)
				west = null;
			else if (component == northwest)
				northwest = null;
		}
	}
  
	/* Returns the minimum dimensions needed to layout the components contained in the specified target container. */
	public Dimension minimumLayoutSize(Container target)
	{
		synchronized (target.getTreeLock())
		{
			// Column widths (h*) and row heights (v*) for the three bands on each axis; each band
			// takes the largest extent among its visible members.
			int vCenter = 0;
			int vNorth = 0;
			int vSouth = 0;
			int hCenter = 0;
			int hEast = 0;
			int hWest = 0;
			
			// Occupancy flags for each band, kept apart from the sizes because a band can be
			// occupied yet have zero extent, and gaps depend on occupancy alone.
			boolean hasVCenter = false;
			boolean hasVNorth = false;
			boolean hasVSouth = false;
			boolean hasHCenter = false;
			boolean hasHEast = false;
			boolean hasHWest = false;
			
			// Invisible or empty slots add nothing; north feeds the top row's height and the
			// center column's width.
			if ((north != null) && north.isVisible())
			{
				final Dimension size = north.getMinimumSize();
				vNorth = Math.max(size.height, vNorth);
				hCenter = Math.max(size.width, hCenter);
				
				hasVNorth = true;
				hasHCenter = true;
			}
			if ((northeast != null) && northeast.isVisible())
			{
				final Dimension size = northeast.getMinimumSize();
				vNorth = Math.max(size.height, vNorth);
				hEast = Math.max(size.width, hEast);
				
				hasVNorth = true;
				hasHEast = true;
			}
			if ((east != null) && east.isVisible())
			{
				final Dimension size = east.getMinimumSize();
				vCenter = Math.max(size.height, vCenter);
				hEast = Math.max(size.width, hEast);
				
				hasVCenter = true;
				hasHEast = true;
			}
			if ((southeast != null) && southeast.isVisible())
			{
				final Dimension size = southeast.getMinimumSize();
				vSouth = Math.max(size.height, vSouth);
				hEast = Math.max(size.width, hEast);
				
				hasVSouth = true;
				hasHEast = true;
			}
			if ((south != null) && south.isVisible())
			{
				final Dimension size = south.getMinimumSize();
				vSouth = Math.max(size.height, vSouth);
				hCenter = Math.max(size.width, hCenter);
				
				hasVSouth = true;
				hasHCenter = true;
			}
			if ((southwest != null) && southwest.isVisible())
			{
				final Dimension size = southwest.getMinimumSize();
				vSouth = Math.max(size.height, vSouth);
				hWest = Math.max(size.width, hWest);
				
				hasVSouth = true;
				hasHWest = true;
			}
			if ((west != null) && west.isVisible())
			{
				final Dimension size = west.getMinimumSize();
				vCenter = Math.max(size.height, vCenter);
				hWest = Math.max(size.width, hWest);
				
				hasVCenter = true;
				hasHWest = true;
			}
			if ((northwest != null) && northwest.isVisible())
			{
				final Dimension size = northwest.getMinimumSize();
				vNorth = Math.max(size.height, vNorth);
				hWest = Math.max(size.width, hWest);
				
				hasVNorth = true;
				hasHWest = true;
			}
			if ((center != null) && center.isVisible())
			{
				final Dimension size = center.getMinimumSize();
				vCenter = Math.max(size.height, vCenter);
				hCenter = Math.max(size.width, hCenter);
				
				hasVCenter = true;
				hasHCenter = true;
			}
			
			// A top gap appears only when the top row and some lower row are both occupied.
			// Example: with only north and south, vGapTopCenter is vgap and vGapCenterBottom is 0,
			// so exactly one gap separates them.
			final int vGapTopCenter = (hasVNorth & (hasVCenter | hasVSouth)) ? vgap : 0;
			final int vGapCenterBottom = (hasVCenter & hasVSouth) ? vgap : 0;
			final int hGapLeftCenter = (hasHWest & (hasHCenter | hasHEast)) ? hgap : 0;
			final int hGapCenterRight = (hasHCenter & hasHEast) ? hgap : 0;
			
			final Insets insets = target.getInsets();
			// Example: insets 0, hgap 5, west 30, center 100 and east 20 wide, all occupied, gives
			// a width of 30+5+100+5+20 = 160.
			return new Dimension(insets.left + hWest + hGapLeftCenter + hCenter + hGapCenterRight + hEast + insets.right,
				insets.top + vNorth + vGapTopCenter + vCenter + vGapCenterBottom + vSouth + insets.bottom);
		}
	}
  
	/* Determines the preferred size of the target container using this layout manager, based on the components in the container. */
	public Dimension preferredLayoutSize(Container target)
	{
		// Same band and gap arithmetic as minimumLayoutSize, but built from each component's
		// preferred size.
		synchronized (target.getTreeLock())
		{
			int vCenter = 0;
			int vNorth = 0;
			int vSouth = 0;
			int hCenter = 0;
			int hEast = 0;
			int hWest = 0;
			
			boolean hasVCenter = false;
			boolean hasVNorth = false;
			boolean hasVSouth = false;
			boolean hasHCenter = false;
			boolean hasHEast = false;
			boolean hasHWest = false;
			
			if ((north != null) && north.isVisible())
			{
				final Dimension size = north.getPreferredSize();
				vNorth = Math.max(size.height, vNorth);
				hCenter = Math.max(size.width, hCenter);
				
				hasVNorth = true;
				hasHCenter = true;
			}
			if ((northeast != null) && northeast.isVisible())
			{
				final Dimension size = northeast.getPreferredSize();
				vNorth = Math.max(size.height, vNorth);
				hEast = Math.max(size.width, hEast);
				
				hasVNorth = true;
				hasHEast = true;
			}
			if ((east != null) && east.isVisible())
			{
				final Dimension size = east.getPreferredSize();
				vCenter = Math.max(size.height, vCenter);
				hEast = Math.max(size.width, hEast);
				
				hasVCenter = true;
				hasHEast = true;
			}
			if ((southeast != null) && southeast.isVisible())
			{
				final Dimension size = southeast.getPreferredSize();
				vSouth = Math.max(size.height, vSouth);
				hEast = Math.max(size.width, hEast);
				
				hasVSouth = true;
				hasHEast = true;
			}
			if ((south != null) && south.isVisible())
			{
				final Dimension size = south.getPreferredSize();
				vSouth = Math.max(size.height, vSouth);
				hCenter = Math.max(size.width, hCenter);
				
				hasVSouth = true;
				hasHCenter = true;
			}
			if ((southwest != null) && southwest.isVisible())
			{
				final Dimension size = southwest.getPreferredSize();
				vSouth = Math.max(size.height, vSouth);
				hWest = Math.max(size.width, hWest);
				
				hasVSouth = true;
				hasHWest = true;
			}
			if ((west != null) && west.isVisible())
			{
				final Dimension size = west.getPreferredSize();
				vCenter = Math.max(size.height, vCenter);
				hWest = Math.max(size.width, hWest);
				
				hasVCenter = true;
				hasHWest = true;
			}
			if ((northwest != null) && northwest.isVisible())
			{
				final Dimension size = northwest.getPreferredSize();
				vNorth = Math.max(size.height, vNorth);
				hWest = Math.max(size.width, hWest);
				
				hasVNorth = true;
				hasHWest = true;
			}
			if ((center != null) && center.isVisible())
			{
				final Dimension size = center.getPreferredSize();
				vCenter = Math.max(size.height, vCenter);
				hCenter = Math.max(size.width, hCenter);
				
				hasVCenter = true;
				hasHCenter = true;
			}
			
			final int vGapTopCenter = (hasVNorth & (hasVCenter | hasVSouth)) ? vgap : 0;
			final int vGapCenterBottom = (hasVCenter & hasVSouth) ? vgap : 0;
			final int hGapLeftCenter = (hasHWest & (hasHCenter | hasHEast)) ? hgap : 0;
			final int hGapCenterRight = (hasHCenter & hasHEast) ? hgap : 0;
			
			final Insets insets = target.getInsets();
			return new Dimension(insets.left + hWest + hGapLeftCenter + hCenter + hGapCenterRight + hEast + insets.right,
					insets.top + vNorth + vGapTopCenter + vCenter + vGapCenterBottom + vSouth + insets.bottom);
		}
	}
  
	/* Returns the maximum size of the target container; it is unbounded. */
	public Dimension maximumLayoutSize(Container target)
	{
		// Places no upper bound on the container's size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
  
	/* Returns the alignment along the x axis. */
	public float getLayoutAlignmentX(Container target)
	{
		// 0.5 asks a parent layout that honors alignment to center this container.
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
			// Only the outer bands are measured here; vCenter and hCenter stay zero, so the middle
			// row and column are sized later from whatever space is left.
			int vCenter = 0;
			int vNorth = 0;
			int vSouth = 0;
			int hCenter = 0;
			int hEast = 0;
			int hWest = 0;
			
			boolean hasVCenter = false;
			boolean hasVNorth = false;
			boolean hasVSouth = false;
			boolean hasHCenter = false;
			boolean hasHEast = false;
			boolean hasHWest = false;
			
			if ((north != null) && north.isVisible())
			{
				// North gives only its height; its width is the leftover center column.
				vNorth = Math.max(north.getPreferredSize().height, vNorth);
				hasVNorth = true;
				hasHCenter = true;
			}
			if ((northeast != null) && northeast.isVisible())
			{
				final Dimension size = northeast.getPreferredSize();
				vNorth = Math.max(size.height, vNorth);
				hEast = Math.max(size.width, hEast);
				
				hasVNorth = true;
				hasHEast = true;
			}
			if ((east != null) && east.isVisible())
			{
				// East gives only its width; its height is the leftover middle row.
				hEast = Math.max(east.getPreferredSize().width, hEast);
				hasVCenter = true;
				hasHEast = true;
			}
			if ((southeast != null) && southeast.isVisible())
			{
				final Dimension size = southeast.getPreferredSize();
				vSouth = Math.max(size.height, vSouth);
				hEast = Math.max(size.width, hEast);
				
				hasVSouth = true;
				hasHEast = true;
			}
			if ((south != null) && south.isVisible())
			{
				vSouth = Math.max(south.getPreferredSize().height, vSouth);
				hasVSouth = true;
				hasHCenter = true;
			}
			if ((southwest != null) && southwest.isVisible())
			{
				final Dimension size = southwest.getPreferredSize();
				vSouth = Math.max(size.height, vSouth);
				hWest = Math.max(size.width, hWest);
				
				hasVSouth = true;
				hasHWest = true;
			}
			if ((west != null) && west.isVisible())
			{
				// West, like east, sizes only its column; the middle row's height comes from the
				// leftover space.
				hWest = Math.max(west.getPreferredSize().width, hWest);
				
				hasVCenter = true;
				hasHWest = true;
			}
			if ((northwest != null) && northwest.isVisible())
			{
				final Dimension size = northwest.getPreferredSize();
				vNorth = Math.max(size.height, vNorth);
				hWest = Math.max(size.width, hWest);
				
				hasVNorth = true;
				hasHWest = true;
			}
			// The center sets only occupancy flags, so the gaps around it still appear even though
			// it adds no size.
			if ((center != null) && center.isVisible())
			{
				hasVCenter = true;
				hasHCenter = true;
			}
			
			final int vGapTopCenter = (hasVNorth & (hasVCenter | hasVSouth)) ? vgap : 0;
			final int vGapCenterBottom = (hasVCenter & hasVSouth) ? vgap : 0;
			final int hGapLeftCenter = (hasHWest & (hasHCenter | hasHEast)) ? hgap : 0;
			final int hGapCenterRight = (hasHCenter & hasHEast) ? hgap : 0;
			
			final Insets insets = target.getInsets();
			final Dimension d = target.getSize();
			// Leftover height for the middle row. Example: height 200, insets 0, vNorth 20, vSouth
			// 30, vgap 4 and all three rows occupied gives 200 − (20+4+0+4+30) = 142. It goes
			// negative when the container is shorter than the outer rows and gaps need.
			final int vspace = d.height - (insets.top + vNorth + vGapTopCenter + vCenter + vGapCenterBottom + vSouth + insets.bottom);
			// Leftover width for the center column, worked out the same way as vspace.
			final int hspace = d.width - (insets.left + hWest + hGapLeftCenter + hCenter + hGapCenterRight + hEast + insets.right);
			
			final int top = insets.top;
			// vNorthSouth is the y of the middle row, and bottom is the y of the bottom row,
			// placed after the middle row and its gap.
			final int vNorthSouth = top + vNorth + vGapTopCenter;
			final int bottom = vNorthSouth + vspace + vGapCenterBottom;
			
			final int left = insets.left;
			// hCenterWest is the x of the center column, and right is the x of the east column.
			final int hCenterWest = left + hWest + hGapLeftCenter;
			final int right = hCenterWest + hspace + hGapCenterRight;
			
			// Bounds are set for every non-null slot, including invisible ones; visibility only
			// affected the band sizes and gaps computed above.
			if (north != null)
				north.setBounds(hCenterWest, top, hspace, vNorth);
			if (northeast != null)
				northeast.setBounds(right, top, hEast, vNorth);
			if (east != null)
				east.setBounds(right, vNorthSouth, hEast, vspace);
			if (southeast != null)
				southeast.setBounds(right, bottom, hEast, vSouth);
			if (south != null)
				south.setBounds(hCenterWest, bottom, hspace, vSouth);
			if (southwest != null)
				southwest.setBounds(left, bottom, hWest, vSouth);
			if (west != null)
				west.setBounds(left, vNorthSouth, hWest, vspace);
			if (northwest != null)
				northwest.setBounds(left, top, hWest, vNorth);
			if (center != null)
				center.setBounds(hCenterWest, vNorthSouth, hspace, vspace);
		}
	}
  
	/* Returns a string representation of the state of this layout. */
	public String toString()
	{
		// Reports only the gaps, not which slots are filled.
		return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + "]";
	}
}
