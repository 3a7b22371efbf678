/*
 * Transparent overlay that draws a small triangular marker at a point to show where a dragged row
 * or column will be inserted. setDisplay stores the mode, point and shading and sets the matching
 * cursor. paintComponent then builds the row or column marker from those values and fills it.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import javax.swing.JComponent;

class TruthTableGlassPane extends JComponent
{
	private Point point;
	private int mode;
	/**
	 * The sign picks which half of the marker is black: for rows, a positive value draws the lower
	 * half, a negative one the upper half, and zero the full left-pointing triangle.
	 */
	private int shading;
	
	public final static int DISPLAY_NONE = -1;
	public final static int DISPLAY_INSERT_ROW = 0;
	public final static int DISPLAY_INSERT_COLUMN = 1;


	


	public TruthTableGlassPane()
	{
		mode = DISPLAY_NONE;
	}


	private Polygon getInsertRowIcon(Point p, int loc)
	{
		Polygon icon = new Polygon();
		
		icon.addPoint(0,0);
		if(loc > 0)
		{
			icon.addPoint(4,0);
			icon.addPoint(4,4);
		}
		else if(loc < 0)
		{
			icon.addPoint(4,0);
			icon.addPoint(4,-4);
		}
		else
		{
			icon.addPoint(4,-4);
			icon.addPoint(4,4);

		}
		
		icon.translate(p.x,p.y);
		return icon;
	}




	/**
	 * Column marker with its apex at p pointing up and a base 4 pixels below; the sign of loc
	 * selects the right half, the left half, or the whole triangle.
	 */
	private Polygon getInsertColumnIcon(Point p, int loc)
	{
		Polygon icon = new Polygon();
		
		icon.addPoint(0,0);
		if(loc > 0)
		{
			icon.addPoint(0,4);
			icon.addPoint(4,4);
		}
		else if(loc < 0)
		{
			icon.addPoint(0,4);
			icon.addPoint(-4,4);
		}
		else
		{
			icon.addPoint(-4,4);
			icon.addPoint(4,4);
		}

		icon.translate(p.x,p.y);
		return icon;
	}





	
	protected void paintComponent(Graphics g)
	{

		if(mode == DISPLAY_NONE || point == null) return;

		Polygon icon = null;
		Polygon icon_ghost = null;

		
		if(mode == DISPLAY_INSERT_ROW)
		{
			icon = getInsertRowIcon(point,shading);
			// With nonzero shading, the opposite half is drawn white first, so the marker shows as
			// black over white.
			if(shading != 0)	icon_ghost = getInsertRowIcon(point, -shading);
		}
		else
		{
			icon = getInsertColumnIcon(point,shading);
			if(shading != 0) icon_ghost = getInsertColumnIcon(point, -shading);
		}

		if(icon_ghost != null)
		{
			g.setColor(Color.white);
			g.fillPolygon(icon_ghost);
		}
		
		
		g.setColor(Color.black);
		g.fillPolygon(icon);
	}




	public void setDisplay(int modeIn, Point pointIn, int shadingIn)
	{
		mode = modeIn;
		point = pointIn;
		shading = shadingIn;
		if(mode == DISPLAY_INSERT_ROW)
			setCursor(TruthTableEditor.moveRowCursor);
		else if(mode == DISPLAY_INSERT_COLUMN)
			setCursor(TruthTableEditor.moveColumnCursor);
		else
		{
			// Any mode other than the two insert modes falls back to DISPLAY_NONE, which
			// paintComponent skips.
			setCursor(TruthTableEditor.defaultCursor);
			mode = DISPLAY_NONE;
		}
	}




}
