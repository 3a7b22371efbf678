/*
 * Stores the native document pointer as an Integer. When the canvas pointer is zero it gives 0 at
 * once instead of retrying.
 */
package com.melralix.linux;

/** Asks for the page's document. */
class GetDocumentTask extends ResultTask {

	GetDocumentTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(canvas.getPointer() != 0 ? Integer.valueOf(NativeMozillaLibrary.getDocument(canvas.getPointer())) : Integer.valueOf(0));
		return false;
	}
}
