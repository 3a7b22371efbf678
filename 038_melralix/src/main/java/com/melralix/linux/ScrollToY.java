package com.melralix.linux;

public class ScrollToY extends k {

	protected int yPos;
	
	public ScrollToY( MozillaBrowserCanvas canvas, int yPos1) {
		super( canvas);
		yPos = yPos1;				
	}
	
	public boolean task( dh t) {
		if (a.b() != 0) {
			NativeMozillaLibrary.scrollToY( a.b(), yPos);			
			return false;
		}
		return true;
	}	
}
