package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
  This class represents an extended component in a table cell render, adding the possibility to hightlight the table, column or cell.
*/

public class LUTBreakPointBorder extends LineBorder {
    /**
     * sBorderColor is static and shared by all borders. The drawing mode belongs to each border;
     * a three-argument constructor sets it, and the two-argument one leaves it at 0.
     * Painting uses the inherited lineColor, not sBorderColor.
     */
    private static Color sBorderColor;
    private int sDrawingMode = 0;
    
    /** Constructor
     @param color Color
     @param thickness int
     */
    public LUTBreakPointBorder(Color color, int thickness) {
	super(color, thickness);
	sBorderColor = color;
    }
    
    /** Constructor
     @param color Color
     @param thickness int
     @param drawingMode int
     */
    public LUTBreakPointBorder(Color color, int thickness, int drawingMode) {
	this(color, thickness);
	sDrawingMode = drawingMode;
    }

    /** Draw the component
     @param c Component
     @param g Graphics
     @param x int
     @param y int
     @param width int
     @param height int
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	Color oldColor = g.getColor();
	Color color = lineColor;
	g.setColor(color);
	// Mode 1 draws a two-pixel right edge at x+width and x+width-1. Mode 2 draws a two-pixel
	// bottom edge, and mode 3 draws a three-line diagonal from top-left to bottom-right. Any other
	// mode draws nothing, and the thickness is never used here.
	if (sDrawingMode == 1) {
	    drawVerticalLine(g, x + width, y, y + height);
	    drawVerticalLine(g, x + width-1, y, y + height-1);
	} else if (sDrawingMode == 2) {
	    drawHorizontalLine(g, x, y + height, x + width);
	    drawHorizontalLine(g, x, y + height-1, x + width);
	} else if (sDrawingMode == 3) {
	    g.drawLine(x+1, y, x+width, y+height-1);
	    g.drawLine(x, y, x+width, y+height);
	    g.drawLine(x, y+1, x+width-1, y+height);
	}
	// The caller's colour is restored so later painting with this Graphics is unaffected.
	g.setColor(oldColor);
    }

    /** Set the color for the components
     @param color Color
     */
    public void setColor(Color color) { 
	sBorderColor = color;
	lineColor = color;
    }

    /**
     *Draw a vertical line.
     */
    private void drawVerticalLine(Graphics g, int x, int y1, int y2) {
	g.drawLine(x, y1, x, y2);
    }

    /**
     *Draw a horizontal line.
     */
    private void drawHorizontalLine(Graphics g, int x1, int y, int x2) {
	g.drawLine(x1, y, x2, y);
    }
   
}
