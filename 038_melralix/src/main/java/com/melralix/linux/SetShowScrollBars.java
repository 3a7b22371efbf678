/*
 * Control task that turns the native browser's scroll bars on or off. It returns true, to be run
 * again, until the canvas has a native pointer.
 */
package com.melralix.linux;

public class SetShowScrollBars extends ControlTask {

	public SetShowScrollBars( MozillaBrowserCanvas canvas, boolean showScrollBars) {
		super( canvas);
		showScrolls = showScrollBars;
	}
	
	public boolean task( TaskContext t ) {

		if ( canvas.getPointer() != 0)  {
			NativeMozillaLibrary.setShowScrollBars( canvas.getPointer(), showScrolls);
			return false;
		} else {
			return true;
		}
	}
	
	protected boolean showScrolls;
}
