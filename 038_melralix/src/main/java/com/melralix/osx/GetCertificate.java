package com.melralix.osx;

/** Asks for the encoded certificate of a name. */
class GetCertificate extends ResultTask {

	protected String name;

	GetCertificate(NativeBrowserCanvas canvas, boolean inEventQueue, String name) {
		super(canvas, inEventQueue);
		this.name = name;
	}

	public boolean task() {
		setResult(NativeMozillaLibrary.getCertificateByName(name));
		return false;
	}
}
