/*
 * Result task that reads the canvas's current URL from the native browser. It stores an empty
 * string when there is no native pointer, so it always finishes on the first run.
 */
package com.melralix.linux;

class GetUrlTask extends ResultTask {
	
	public GetUrlTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			setResult( NativeMozillaLibrary.getURL( canvas.getPointer()));
			return false;
		} else {
			setResult( "");
			return false;
		}
	}
}
