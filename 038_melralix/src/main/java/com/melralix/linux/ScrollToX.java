/*
 * Control task that scrolls the native browser horizontally to xPos. It returns true, to be run
 * again, until the canvas has a native pointer.
 */
package com.melralix.linux;

public class ScrollToX extends ControlTask {

	protected int xPos;
	
	public ScrollToX( MozillaBrowserCanvas canvas, int xPos1) {
		super( canvas);
		xPos = xPos1;				
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.scrollToX( canvas.getPointer(), xPos);
			return false;
		}
		return true;
	}
}
