package com.melralix.linux;

class SavePageBitmapTask extends l {
	
	public SavePageBitmapTask( MozillaBrowserCanvas canvas, String path1, boolean full1) {
		super( canvas);
		path = path1;
		full = full1;
	}
	
	public boolean task( dh t) {
		if (a.b() != 0) {
			int t2 = NativeMozillaLibrary.savePageToBitmapImage( path, full, a.b());
			setResult( new Integer( t2));
			return false;
		}
		return true;
	}

	protected String path;
	
	protected boolean full;
}
