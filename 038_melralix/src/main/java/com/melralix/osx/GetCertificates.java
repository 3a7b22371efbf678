/*
 * Fetches the library's array of encoded certificates, with no canvas.b() check, in one turn.
 */
package com.melralix.osx;

/** Asks for the encoded certificates. */
class GetCertificates extends ResultTask {

	GetCertificates(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		setResult(NativeMozillaLibrary.getCertificates());
		return false;
	}
}
