package com.melralix.linux;

class SpawnBrowserTask extends l {
	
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

	public boolean task( dh t) {
		int canvas = 0;

		if (BrowserFactory.d) {
			canvas = NativeMozillaLibrary.spawnTheBeast( a, flagOne, flagTwo, BrowserFactory.c);	
			if (MozillaBrowserCanvas.p != 0) {
				canvas = NativeMozillaLibrary.spawnTheBeast( a, flagOne, flagTwo, BrowserFactory.getHomeDirectory());
			}
		} else {
			canvas = NativeMozillaLibrary.spawnTheBeast( a, flagOne, flagTwo, BrowserFactory.getHomeDirectory());
		}
		
		// popups are placed in their own window later
		if ( !a.isPopup()) {
			int mId = NativeMozillaLibrary.getMozillaID( canvas);
			int cId = NativeMozillaLibrary.getCanvasID( a, canvas);
			NativeMozillaLibrary.putMozillaInCanvas( canvas, cId, mId);
		}

		a.setSize( a.getWidth(), a.getHeight());		
		setResult( new Integer( canvas));
		return false;
	}

  boolean flagOne = false;

  boolean flagTwo = false;

	
}
