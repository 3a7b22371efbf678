/*
 * Paints one piece of a border as its own panel: each tile knows which of eight sides or corners
 * it stands for, and a subclass supplies the drawing for each one. Painting always goes through an
 * offscreen image that is kept between calls and rebuilt only when the panel's size changes. Each
 * paint clears the image to the background colour, sets the foreground colour, runs the drawing
 * chosen by the side and then copies the image to the screen.
 */
package com.mathworks.toolbox.nnet.nntool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 *  Abstract base class for creating borders using tiles.
 */

abstract class NNBorderTile extends JPanel {

	/**
	 * Values passed as the side argument; draw picks the matching paint method, and any other
	 * value leaves the tile filled with only its background.
	 */
	static final int NORTH = 0, NORTHEAST = 1, EAST = 2, SOUTHEAST = 3, SOUTH = 4, SOUTHWEST = 5, WEST = 6, NORTHWEST = 7; 
	
	/**
	 * The buffer, the size it was made for and its graphics context are shared across paints so
	 * the image is not recreated on every repaint.
	 */
	private Image offscreenImage = null;
	private Dimension offscreenDim;
	private Graphics offscreenGraphics;
	
	private final int side;
	
	/**
	 * Constructs a tile of the given size for the given side.
	 */
	protected NNBorderTile(int width, int height, int side) {
		setSize(width, height);
		this.side = side;
	}

	/**
	 * Redraw the component using an offscreen buffer.
	 * 
	 * @param g The graphics used for painting.
	 */
	public void bufferedPaint(Graphics g) {
	    Dimension d = getSize();
	    
		// A new buffer is needed on the first paint or whenever the width or height differs from
		// the size the current buffer was built at.
		if ((offscreenImage == null) || (d.width != offscreenDim.width) || (d.height != offscreenDim.height)) {
		    offscreenImage = createImage(d.width, d.height);
		    
			// Component.createImage returns null while the component is not displayable, so
			// nothing is painted until it is.
			if (offscreenImage == null) {
				return;
		    }
		    offscreenDim = d;
		    // The graphics of the old buffer is released before the new one replaces it.
		    if (offscreenGraphics != null) {
		    	offscreenGraphics.dispose();
		    }
		    offscreenGraphics = offscreenImage.getGraphics();
		    offscreenGraphics.setFont(new Font("helvetica", Font.PLAIN, 10));
	    }
		// The full background fill is done here because update no longer clears the panel first.
		offscreenGraphics.setColor(getBackground());
		offscreenGraphics.fillRect(0, 0, d.width, d.height);
		offscreenGraphics.setColor(getForeground());
		draw(offscreenGraphics);
		g.drawImage(offscreenImage, 0, 0, null);
	}
	
	public void draw(Graphics g) {
	    Dimension d = getSize();
		int height = d.height;
		int width = d.width;

		// Width and height are passed so each subclass method draws relative to the tile's current
		// size.
		switch (side) {
		case NORTH: 
			paintNorth(g, width, height);
			break;
		case NORTHEAST: 
			paintNortheast(g, width, height);
			break;
		case EAST: 
			paintEast(g, width, height);
			break;
		case SOUTHEAST: 
			paintSoutheast(g, width, height);
			break;
		case SOUTH: 
			paintSouth(g, width, height);
			break;
		case SOUTHWEST: 
			paintSouthwest(g, width, height);
			break;
		case WEST: 
			paintWest(g, width, height);
			break;
		case NORTHWEST: 
			paintNorthwest(g, width, height);
		}

	}
	
	/**
	 * Paint this JPanel
	 *
	 * @param g the graphics to paint
	 */
	public void paint(Graphics g) {
		bufferedPaint(g);
	}

	/**
	 * Override the update method to not fill background.
	 *
	 * @param g the graphics
	 */
	public void update(Graphics g) {
		// Skipping the default clear before painting avoids a flash, since bufferedPaint already
		// covers the whole area.
		paint(g);
	}
	
	protected abstract void paintNorth(Graphics g, int width, int height);
	
	protected abstract void paintNortheast(Graphics g, int width, int height);
	
	protected abstract void paintEast(Graphics g, int width, int height);
	
	protected abstract void paintSoutheast(Graphics g, int width, int height);
	
	protected abstract void paintSouth(Graphics g, int width, int height);
	
	protected abstract void paintSouthwest(Graphics g, int width, int height);
	
	protected abstract void paintWest(Graphics g, int width, int height);
	
	protected abstract void paintNorthwest(Graphics g, int width, int height);
	
}
