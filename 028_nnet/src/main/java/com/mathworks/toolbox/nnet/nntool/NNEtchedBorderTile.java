/*
 * Draws an etched border: every side or corner puts a dark-gray line through the middle of the
 * tile and a white line one pixel below or to the right of it. For a tile 10 pixels high, the
 * north line is dark at y = 5 and white at y = 6.
 */
package com.mathworks.toolbox.nnet.nntool;

import java.awt.Color;
import java.awt.Graphics;

/**
 *  Overridden class to draw etched borders with tiles.
 */

class NNEtchedBorderTile extends NNBorderTile {

	protected NNEtchedBorderTile(int width, int height, int side) {
		super(width, height, side);
	}
	
	protected void paintNorth(Graphics g, int width, int height) {
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(0, y, width, y);
		g.setColor(Color.white);
		g.drawLine(0, y+1, width, y + 1);
	}
	
	/**
	 * The corner's dark line runs from the left edge to the centre and then down; the white
	 * horizontal stops at x - 1 so it does not paint over the dark vertical.
	 */
	protected void paintNortheast(Graphics g, int width, int height) {
		int x = width / 2;
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(0, y, x, y);
		g.drawLine(x, y, x, height);
		g.setColor(Color.white);
		g.drawLine(0, y + 1, x - 1, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, height);
	}
	
	protected void paintEast(Graphics g, int width, int height) {
		int x = width / 2;
		g.setColor(Color.darkGray);
		g.drawLine(x, 0, x, height);
		g.setColor(Color.white);
		g.drawLine(x + 1, 0, x + 1, height);
	}
	
	protected void paintSoutheast(Graphics g, int width, int height) {
		int x = width / 2;
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(0, y, x, y);
		g.drawLine(x, 0, x, y);
		g.setColor(Color.white);
		g.drawLine(0, y + 1, x + 1, y + 1);
		g.drawLine(x + 1, 0, x + 1, y + 1);
	}
	
	protected void paintSouth(Graphics g, int width, int height) {
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(0, y, width, y);
		g.setColor(Color.white);
		g.drawLine(0, y + 1, width, y + 1);
	}
	
	/**
	 * Here the white vertical ends at y - 1, one pixel above the dark horizontal, so the dark line
	 * stays unbroken where they meet.
	 */
	protected void paintSouthwest(Graphics g, int width, int height) {
		int x = width / 2;
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(x, y, width, y);
		g.drawLine(x, 0, x, y);
		g.setColor(Color.white);
		g.drawLine(x + 1, y + 1, width, y + 1);
		g.drawLine(x + 1, 0, x + 1, y - 1);
	}
	
	protected void paintWest(Graphics g, int width, int height) {
		int x = width / 2;
		g.setColor(Color.darkGray);
		g.drawLine(x, 0, x, height);
		g.setColor(Color.white);
		g.drawLine(x + 1, 0, x + 1, height);
	}
	
	/**
	 * Both lines start at the centre and run right and down, with the white pair offset one pixel
	 * inward.
	 */
	protected void paintNorthwest(Graphics g, int width, int height) {
		int x = width / 2;
		int y = height / 2;
		g.setColor(Color.darkGray);
		g.drawLine(x, y, width, y);
		g.drawLine(x, y, x, height);
		g.setColor(Color.white);
		g.drawLine(x + 1, y + 1, width, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, height);
	}
	
}
