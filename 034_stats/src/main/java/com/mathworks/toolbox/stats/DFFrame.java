package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * A frame that can center itself on the screen, closes when the
 * distribution fitting tool is cleared (through the DFToolClearManager),
 * and can enforce a minimum size.
 */
class DFFrame extends com.mathworks.mwswing.MJFrame implements DFToolClearListener
{
	// minimum size of frame
	private Dimension fMinSize = null;

	// bounds of component prior to last resize
	private Rectangle fOldBounds = null;

	// component listener that handles resize events
	private ResizeListener fResizeListener;

	DFFrame()
	{
		this("");
	}

	DFFrame(String title)
	{
		super(title);

		// Registering here means every frame closes when the tool is cleared.
		DFToolClearManager manager = DFToolClearManager.getDFToolClearManager();
		manager.addListener((DFToolClearListener) this);
	}

	public void center()
	{
		Dimension guiSize = getToolkit().getScreenSize();
		Dimension compSize = getSize();

		// Half the leftover space on each side. For example, a 1280-wide screen and a 400-wide
		// frame give x = 440. A frame larger than the screen gets a negative offset.
		int newX = (guiSize.width - compSize.width) / 2;
		int newY = (guiSize.height - compSize.height) / 2;

		setLocation(newX, newY);
	}

	public void dfToolClearing()
	{
		this.dispose();
	}

	public void dispose()
	{
    		// Disposes immediately on the event dispatch thread, or when isVersion2() is false.
    		// Otherwise the dispose is posted to that thread and happens later.
    		if(SwingUtilities.isEventDispatchThread()
 		   || !PlatformInfo.isVersion2())
   		{
        		superDispose();
    		}
    		else
    		{
        		// dispatching JFrame.dispose() in the EventDispatchThread
        		SwingUtilities.invokeLater(new Runnable()
        		{
			    	public void run()
			    	{
 				        superDispose();
			    	}
			});
   		}
	}


	/**
	 * Lets the Runnable reach MJFrame.dispose rather than this override, which would repeat the
	 * thread check.
	 */
	private void superDispose()
	{
		super.dispose();
	}

	/**
	 * Set the minimum size of the Frame to the current size of the Frame and listen for
	 * resizing 
	 */
	public void setMinimumSize()
	{
		Dimension minSize = getSize();
		Rectangle oldBounds = getBounds();
		setMinimumSize(minSize, oldBounds);
	}



	/**
	 * Set the minimum size of the Frame <code>minSize</code> and listen for
	 * resizing. The old bounds of the Frame <code>oldBounds</code> is used as
	 * a basis for resetting a Frame's bounds in the event that the new
	 * bounds are less than the new minimum size. Otherwise, old bounds is
	 * simply set to the current bounds.
	 */
	 public void setMinimumSize(Dimension minSize, Rectangle oldBounds)
	{
 		fMinSize = minSize;
 		fOldBounds = oldBounds;
 		// Each call adds a new listener, but only the latest is kept, and resize() removes and
 		// re-adds only that one.
 		fResizeListener = new ResizeListener();
 		addComponentListener(fResizeListener);
	}

	private class ResizeListener extends ComponentAdapter
	{
		public void componentResized(ComponentEvent e)
		{
			resize();
		}

		public void componentMoved(ComponentEvent e)
		{
			resize();
		}
	}

	/**
	 * Runs on both moves and resizes, so fMinSize is non-null whenever it runs. Any dimension
	 * below the minimum is enlarged. The bounds are then recorded for the next comparison.
	 */
	private void resize()
	{
		// Stop listening to all events.
		removeComponentListener(fResizeListener);

		Rectangle currentBounds = getBounds();

		// Has frame been resized to a height or width less than desired minimum?
		if(	(currentBounds.width < fMinSize.width) ||
			(currentBounds.height < fMinSize.height))
		{
			Rectangle nb = new Rectangle();

			// Adjust	x value
			if(currentBounds.width < fMinSize.width)
			{
				// An unchanged left edge means the frame was shrunk from the right, so the left
				// edge is kept. Otherwise the right edge is kept. For example, x=100, width 300,
				// minimum 400 gives x = 100+300-400 = 0.
				nb.width = fMinSize.width;
				if(currentBounds.x == fOldBounds.x)
					nb.x = fOldBounds.x;
				else
					nb.x = currentBounds.x +
						   currentBounds.width -
						   fMinSize.width;
			}
			else // no change
			{
				nb.width = currentBounds.width;
				nb.x = currentBounds.x;
			}

			// Adjust y value
			if(currentBounds.height < fMinSize.height)
			{
				// Same rule vertically: keep the top edge if it did not move, otherwise keep the
				// bottom edge.
				nb.height = fMinSize.height;
				if(currentBounds.y == fOldBounds.y)
					nb.y = fOldBounds.y;
				else
					nb.y = currentBounds.y +
						   currentBounds.height -
						   fMinSize.height;
			}
			else // no change
			{
				nb.height = currentBounds.height;
				nb.y = currentBounds.y;
			}
			setBounds(nb);
			this.validate();
		}

		// Cache for possible later use
		fOldBounds = getBounds();

		// Restore listening.
		addComponentListener(fResizeListener);        
	}
}
