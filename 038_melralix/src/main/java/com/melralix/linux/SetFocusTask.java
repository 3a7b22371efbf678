/*
 * Result task that moves focus in the native browser using the given flags when a pointer exists.
 * It always stores a fresh placeholder object, so a waiting caller is released after one run.
 */
package com.melralix.linux;

class SetFocusTask extends ResultTask {
	
	public SetFocusTask( MozillaBrowserCanvas canvas, int direction1) {
		super( canvas);
		flags = direction1;
	}

	public boolean task( TaskContext t ) {

		if ( canvas.getPointer() != 0)  {
			NativeMozillaLibrary.setFocus( canvas.getPointer(), flags);
			setResult( new Object());
			return false;
		} else {
			setResult( new Object());
			return false;
		}
	}
	
	protected int flags;
}
