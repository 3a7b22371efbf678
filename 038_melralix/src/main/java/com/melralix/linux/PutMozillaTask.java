/*
 * Result task that places the canvas's native browser into the canvas. The x/y constructor does
 * this directly. The one-argument form first reparents the browser offscreen, stores an
 * empty-string result and normally stops there. When MozillaBrowserCanvas.p is non-zero, the
 * offscreen form goes on to the same placement step.
 */
package com.melralix.linux;

class PutMozillaTask extends ResultTask {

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
	
	public boolean task( TaskContext t) {
		int mptr = canvas.getPointer();
		if ( offscreen) {
			NativeMozillaLibrary.reparentOffscreen( canvas, canvas.getPointer());
			setResult( "");
      if (MozillaBrowserCanvas.p == 0)
				return false;
		}

    // The native browser ID and canvas ID are looked up from the pointer and passed to
    // putMozillaInCanvas. The stored result then becomes the pointer as an Integer, replacing any
    // earlier one.
    int mid = NativeMozillaLibrary.getMozillaID( mptr);
    NativeMozillaLibrary.putMozillaInCanvas( mptr, NativeMozillaLibrary.getCanvasID( canvas, mptr), mid);
	
		setResult( new Integer( mptr));
		return false;
	}
	
	int x;
	
	int y;
	
	boolean offscreen;
}
