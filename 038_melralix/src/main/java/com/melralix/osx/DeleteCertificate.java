/*
 * Deletes a certificate by its subject DN name, which is read when the task is built.
 */
package com.melralix.osx;

import java.security.cert.X509Certificate;

/** Deletes a certificate, by its subject's name. */
class DeleteCertificate extends ControlTask {

	protected String name;

	DeleteCertificate(NativeBrowserCanvas canvas, X509Certificate certificate) {
		super(canvas);
		name = certificate.getSubjectDN().getName();
	}

	/**
	 * Runs without checking canvas.b(), so it always finishes in one turn.
	 */
	public boolean task() {
		NativeMozillaLibrary.deleteCertificate(name);
		return false;
	}
}
