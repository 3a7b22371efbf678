package com.melralix.linux;

class KillGtkWidgetTask extends l {
	
	public KillGtkWidgetTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}
	
	public boolean task( dh t) {
		if (a.b() != 0) {
			NativeMozillaLibrary.killGtkWidget( a.b());
			setResult( "");
			return false;
		} else {
			setResult( "");
			return false;
		}
	}
}
