/*
 * Control task that removes one certificate from the native certificate store. The constructor
 * cuts a name from the certificate's subject, and task passes that name to the native call once.
 */
package com.melralix.linux;

import java.security.cert.X509Certificate;

public class DeleteCertificate extends ControlTask {
	String certificateName;
	
	public DeleteCertificate(MozillaBrowserCanvas canvas, X509Certificate cert) {
		super(canvas);
		
		String subject = cert.getSubjectDN().getName();
		// The name starts three characters past where the marker begins and runs to the next comma
		// or the end. If the marker is absent, indexOf gives -1, so the cut starts at index 2.
		String onlySubjectName = subject.substring(subject.indexOf(decode(""))+3);
		int nameEnd = onlySubjectName.indexOf(',');
		if (nameEnd == -1) {
			nameEnd = onlySubjectName.length();
		}
		certificateName = onlySubjectName.substring(0,nameEnd);
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {	
			NativeMozillaLibrary.deleteCertificate(certificateName);
		}
		
		// Returns false in every case, so the queue never runs it again; without a native pointer
		// nothing is deleted.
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
					c ^= '=';
					break;
				case 1:
					c ^= 0x07;
					break;
				case 2:
					c ^= '~';
					break;
				case 3:
					c ^= 'g';
					break;
				case 4:
					c ^= 'n';
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
