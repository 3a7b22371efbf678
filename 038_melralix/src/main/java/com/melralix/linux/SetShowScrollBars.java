package com.melralix.linux;

public class SetShowScrollBars extends k {

	public SetShowScrollBars( MozillaBrowserCanvas canvas, boolean showScrollBars) {
		super( canvas);
		showScrolls = showScrollBars;
	}
	
	public boolean task( dh t ) {

		if ( a.b() != 0)  {
			NativeMozillaLibrary.setShowScrollBars( a.b(), showScrolls);
			return false;
		} else {
			return true;
		}
	}
	
	protected boolean showScrolls;
}
