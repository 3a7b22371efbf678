package com.melralix.linux;

public class ScrollToX extends k {

	protected int xPos;
	
	public ScrollToX( MozillaBrowserCanvas canvas, int xPos1) {
		super( canvas);
		xPos = xPos1;				
	}
	
	public boolean task( dh t) {
		if (a.b() != 0) {
			NativeMozillaLibrary.scrollToX( a.b(), xPos);
			return false;
		}
		return true;
	}
}
