package com.melralix.linux;

class GetUrlTask extends l {
	
	public GetUrlTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}
	
	public boolean task( dh t) {
		if (a.b() != 0) {
			setResult( NativeMozillaLibrary.getURL( a.b()));
			return false;
		} else {
			setResult( "");
			return false;
		}
	}
}
