package com.melralix.osx;

/** Asks for the encoded certificates. */
class GetCertificates extends ResultTask {

	GetCertificates(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		setResult(NativeMozillaLibrary.getCertificates());
		return false;
	}
}
