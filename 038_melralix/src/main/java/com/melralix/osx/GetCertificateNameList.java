package com.melralix.osx;

/** Asks for the names of the certificates. */
class GetCertificateNameList extends ResultTask {

	GetCertificateNameList(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		setResult(NativeMozillaLibrary.getCertificateNameList());
		return false;
	}
}
