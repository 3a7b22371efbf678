/*
 * Control task that scrolls the native browser vertically to yPos. It returns true, to be run
 * again, until the canvas has a native pointer.
 */
package com.melralix.linux;

public class ScrollToY extends ControlTask {

	protected int yPos;
	
	public ScrollToY( MozillaBrowserCanvas canvas, int yPos1) {
		super( canvas);
		yPos = yPos1;				
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.scrollToY( canvas.getPointer(), yPos);			
			return false;
		}
		return true;
	}	
}
