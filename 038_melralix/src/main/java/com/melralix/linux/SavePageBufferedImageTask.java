/*
 * Result task that asks the native library for the page as an image object, whole or not depending
 * on full and with or without alpha, and stores whatever comes back. The two-argument constructor
 * keeps alpha.
 */
package com.melralix.linux;

class SavePageBufferedImageTask extends ResultTask {
	
	public SavePageBufferedImageTask( MozillaBrowserCanvas canvas,
                                    boolean full1) {
		super( canvas);
		full = full1;
		keepAlpha = true;
	}

	public SavePageBufferedImageTask( MozillaBrowserCanvas canvas,
                                    boolean full1,
                                    boolean keepAlpha) {
		super( canvas);
		full = full1;
		this.keepAlpha = keepAlpha;
	}

	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			Object t2 = NativeMozillaLibrary.savePageToBufferedImage( canvas.getPointer(), full, keepAlpha);
			setResult( t2);
			return false;
		}
    // retry while the browser is not yet available, then give up with no image
    if (attempts++ < 50) {
			return true;
    } else {
      setResult( null);
      return false;
    }
	}

	protected boolean full;

  protected boolean keepAlpha;

  protected int attempts = 0;

}
