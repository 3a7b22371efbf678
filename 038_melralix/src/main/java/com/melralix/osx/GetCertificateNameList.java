package com.melralix.osx;

/** Asks for the names of the certificates. */
class GetCertificateNameList extends ResultTask {

	GetCertificateNameList(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		setResult(NativeMozillaLibrary.getCertificateNameList());
		return false;
	}
}
