/*
 * Result task that destroys the canvas's native widget when a pointer exists. Either way it stores
 * an empty-string result and finishes in one run, so a waiting caller is released.
 */
package com.melralix.linux;

class KillGtkWidgetTask extends ResultTask {
	
	public KillGtkWidgetTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.killGtkWidget( canvas.getPointer());
			setResult( "");
			return false;
		} else {
			setResult( "");
			return false;
		}
	}
}
