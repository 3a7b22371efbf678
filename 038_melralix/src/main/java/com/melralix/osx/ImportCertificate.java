/*
 * Hands a certificate's encoded bytes and trust flag to the library, with no canvas.b() check.
 */
package com.melralix.osx;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/** Imports a certificate, trusted or not. */
class ImportCertificate extends ControlTask {

	protected byte[] encoded;

	protected boolean trusted;

	ImportCertificate(NativeBrowserCanvas canvas, X509Certificate certificate, boolean trusted) {
		super(canvas);
		try {
			// getEncoded gives the certificate's DER encoding.
			encoded = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			// If encoding fails, encoded stays null and task() does nothing; the task still
			// finishes in one turn.
			encoded = null;
		}
		this.trusted = trusted;
	}

	public boolean task() {
		if (encoded != null) {
			NativeMozillaLibrary.importCertificate(encoded, trusted);
		}
		return false;
	}
}
