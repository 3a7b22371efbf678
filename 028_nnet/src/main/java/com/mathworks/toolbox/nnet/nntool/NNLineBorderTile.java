/*
 * Paints a thin light gray border one tile at a time. Each side piece draws a single line through
 * the middle of its tile, and each corner piece joins two half lines at the tile centre to make
 * the turn.
 */
package com.mathworks.toolbox.nnet.nntool;

import java.awt.Color;
import java.awt.Graphics;

class NNLineBorderTile extends NNBorderTile {

	protected NNLineBorderTile(
			int width, int inset, int tile) {
		super(width,inset,tile);
	}

	protected void paintNorth(Graphics g, int w, int h) {
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(0,y,w,y);
	}

	/**
	 * The turn runs from the left edge at mid height down to the bottom edge; with w and h of 8
	 * that draws (0,4) to (4,4) and then (4,4) to (4,8).
	 */
	protected void paintNortheast(Graphics g, int w, int h) {
		int x = w/2;
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(0,y,x,y);
		g.setColor(Color.lightGray); g.drawLine(x,y,x,h);
	}

	protected void paintEast(Graphics g, int w, int h) {
		int x = w/2;
		g.setColor(Color.lightGray); g.drawLine(x,0,x,h);
	}

	protected void paintSoutheast(Graphics g, int w, int h) {
		int x = w/2;
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(0,y,x,y);
		g.setColor(Color.lightGray); g.drawLine(x,0,x,y);
	}

	protected void paintSouth(Graphics g, int w, int h) {
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(0,y,w,y);
	}

	protected void paintSouthwest(Graphics g, int w, int h) {
		int x = w/2;
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(x,y,w,y);
		g.setColor(Color.lightGray); g.drawLine(x,0,x,y);
	}

	protected void paintWest(Graphics g, int w, int h) {
		int x = w/2;
		g.setColor(Color.lightGray); g.drawLine(x,0,x,h);
	}

	protected void paintNorthwest(Graphics g, int w, int h) {
		int x = w/2;
		int y = h/2;
		g.setColor(Color.lightGray); g.drawLine(x,y,w,y);
		g.setColor(Color.lightGray); g.drawLine(x,y,x,h);
	}
}
