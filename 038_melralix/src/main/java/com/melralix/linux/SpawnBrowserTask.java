/*
 * Result task that creates the native browser for a canvas and returns its handle as an Integer.
 * It uses BrowserFactory.profilePath when a profile is set and the home directory otherwise. The
 * two offscreen flags are passed through, both false with the one-argument constructor. It places
 * the browser into the canvas unless the canvas is a popup, then reapplies the canvas's current
 * size.
 */
package com.melralix.linux;

class SpawnBrowserTask extends ResultTask {
	
	public SpawnBrowserTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}

	public SpawnBrowserTask( MozillaBrowserCanvas canvas,
                                boolean offscreen,
                                boolean offscreenFix) {
		super( canvas);
    flagOne = offscreen;
    flagTwo = offscreenFix;	
	}

	public boolean task( TaskContext t) {
		int handle = 0;

		if (BrowserFactory.profileSet) {
			handle = NativeMozillaLibrary.spawnTheBeast( canvas, flagOne, flagTwo, BrowserFactory.profilePath);	
			// When MozillaBrowserCanvas.p is non-zero, a second browser is spawned with the home
			// directory, and its handle replaces the first.
			if (MozillaBrowserCanvas.p != 0) {
				handle = NativeMozillaLibrary.spawnTheBeast( canvas, flagOne, flagTwo, BrowserFactory.getHomeDirectory());
			}
		} else {
			handle = NativeMozillaLibrary.spawnTheBeast( canvas, flagOne, flagTwo, BrowserFactory.getHomeDirectory());
		}
		
		// popups are placed in their own window later
		if ( !canvas.isPopup()) {
			// The mozilla and canvas IDs are both derived from the new handle before
			// putMozillaInCanvas joins them.
			int mId = NativeMozillaLibrary.getMozillaID( handle);
			int cId = NativeMozillaLibrary.getCanvasID( canvas, handle);
			NativeMozillaLibrary.putMozillaInCanvas( handle, cId, mId);
		}

		canvas.setSize( canvas.getWidth(), canvas.getHeight());		
		setResult( new Integer( handle));
		return false;
	}

  boolean flagOne = false;

  boolean flagTwo = false;

	
}
