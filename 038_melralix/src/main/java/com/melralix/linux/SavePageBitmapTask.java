/*
 * Result task that has the native library save the canvas's page to an image file at path, the
 * whole page or not depending on full, and stores the returned int. With no native pointer it
 * returns true to be run again.
 */
package com.melralix.linux;

class SavePageBitmapTask extends ResultTask {
	
	public SavePageBitmapTask( MozillaBrowserCanvas canvas, String path1, boolean full1) {
		super( canvas);
		path = path1;
		full = full1;
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			int t2 = NativeMozillaLibrary.savePageToBitmapImage( path, full, canvas.getPointer());
			setResult( new Integer( t2));
			return false;
		}
		return true;
	}

	protected String path;
	
	protected boolean full;
}
