/*
 * Result task that fetches every encoded certificate from the native store and parses each into an
 * X509Certificate, keeping the native order.
 */
package com.melralix.linux;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetCertificates extends ResultTask {
	public GetCertificates(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		X509Certificate[] certs = null;
		if (canvas.getPointer() != 0) {	
			Object[] encodeds = NativeMozillaLibrary.getCertificates();
			// The array length matches the native count, and an entry whose parsing throws stays
			// null. For example, three encodings with the second malformed give {cert, null,
			// cert}.
			certs = new X509Certificate[encodeds.length];
			for (int i = 0; i < encodeds.length; i++) {
				try {
					ByteArrayInputStream bis = new ByteArrayInputStream((byte[])encodeds[i]);
					CertificateFactory certFac = CertificateFactory.getInstance(decode(""));
					certs[i] = (X509Certificate)certFac.generateCertificate(bis);
					bis.close();
				} catch (Exception e) {
				}
			}
		}
		// Null when there is no native pointer, which differs from an empty array when the store
		// holds nothing.
		setResult(certs);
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
					c ^= 't';
					break;
				case 1:
					c ^= 'f';
					break;
				case 2:
					c ^= 0x06;
					break;
				case 3:
					c ^= '6';
					break;
				case 4:
					c ^= '(';
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
