package com.melralix.linux;

class PutMozillaTask extends l {

	public PutMozillaTask( MozillaBrowserCanvas canvas, int x, int y ) {
		super( canvas);
		this.x = x;
		this.y = y;
		offscreen = false;
	}
	
	public PutMozillaTask( MozillaBrowserCanvas canvas ) {
		super( canvas);
		offscreen = true;
	}
	
	public boolean task( dh t) {
		int mptr = a.b();
		if ( offscreen) {
			NativeMozillaLibrary.reparentOffscreen( a, a.b());
			setResult( "");
      if (MozillaBrowserCanvas.p == 0)
				return false;
		}

    int mid = NativeMozillaLibrary.getMozillaID( mptr);
    NativeMozillaLibrary.putMozillaInCanvas( mptr, NativeMozillaLibrary.getCanvasID( a, mptr), mid);
	
		setResult( new Integer( mptr));
		return false;
	}
	
	int x;
	
	int y;
	
	boolean offscreen;
}
