/*
 * Result task that fetches one certificate's encoded bytes from the native store by name. It
 * parses them into an X509Certificate through a CertificateFactory and stores that as its result.
 */
package com.melralix.linux;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetCertificate extends ResultTask {
	String certificateName;
	
	public GetCertificate(MozillaBrowserCanvas canvas, String certificateName) {
		super(canvas);
		this.certificateName = certificateName;
	}

	public boolean task(TaskContext ctx) {
		X509Certificate cert = null;
		if (canvas.getPointer() != 0) {	
			byte[] encoded = NativeMozillaLibrary.getCertificateByName(certificateName);
			// Any failure here is swallowed and leaves the result null. This includes a null byte
			// array, which makes the ByteArrayInputStream constructor throw.
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
				CertificateFactory certFac = CertificateFactory.getInstance(decode(""));
				cert = (X509Certificate)certFac.generateCertificate(bis);
				bis.close();
			} catch (Exception e) {
			}
		}
		// The result is set on every path, null when the canvas has no native pointer, and false
		// means the task runs once.
		setResult(cert);
		return false;
	}
	
	private static String decode(String s) {
		final char[] buffer = s.toCharArray();
		
		int count = buffer.length;
		for(int i = 0;i < count;++i) {
			int j = i;
			char c = buffer[j];
			switch(i%5) {
				case 0:
					c ^= '8';
					break;
				case 1:
					c ^= 'k';
					break;
				case 2:
					c ^= 0x1b;
					break;
				case 3:
					c ^= 'e';
					break;
				case 4:
					c ^= 'I';
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
