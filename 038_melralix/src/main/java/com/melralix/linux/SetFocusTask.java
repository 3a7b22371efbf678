package com.melralix.linux;

class SetFocusTask extends l {
	
	public SetFocusTask( MozillaBrowserCanvas canvas, int direction1) {
		super( canvas);
		flags = direction1;
	}

	public boolean task( dh t ) {

		if ( a.b() != 0)  {
			NativeMozillaLibrary.setFocus( a.b(), flags);
			setResult( new Object());
			return false;
		} else {
			setResult( new Object());
			return false;
		}
	}
	
	protected int flags;
}
