/*
 * Control task that imports a certificate into the native store. The constructor captures the
 * encoded bytes, their length, the trust flag and a nickname cut from the subject. task then hands
 * these to the native import once.
 */
package com.melralix.linux;

import java.security.cert.X509Certificate;

public class ImportCertificate extends ControlTask {
	byte[] encoded;
	int encodedLength;
	boolean trusted;
	String nickname;

	public ImportCertificate(MozillaBrowserCanvas canvas, X509Certificate cert, boolean trusted) {
		super(canvas);
		// If encoding or name extraction throws, the exception is printed and the remaining fields
		// keep their defaults (null, 0, false). The native call later receives those defaults.
		try {
			encoded = cert.getEncoded();
			encodedLength = encoded.length;
			this.trusted = trusted;
			String subject = cert.getSubjectDN().getName();
			// Same cut as for deletion: from three characters past the marker's start up to the
			// next comma or the end.
			String onlySubjectName = subject.substring(subject.indexOf(decode(""))+3);
			int nameEnd = onlySubjectName.indexOf(',');
			if (nameEnd == -1) {
				nameEnd = onlySubjectName.length();
			}
			nickname = onlySubjectName.substring(0,nameEnd);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {	
			NativeMozillaLibrary.importCertificate(encoded, encodedLength, trusted, nickname);
		}
		
		// False in every case, so the queue drops the task after one run, even when no import
		// happened.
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
					c ^= '2';
					break;
				case 1:
					c ^= 'b';
					break;
				case 2:
					c ^= '(';
					break;
				case 3:
					c ^= 'h';
					break;
				case 4:
					c ^= 'Z';
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
