/*
 * A control task that tells the native view to trust or distrust a certificate, named by the
 * common name in the certificate's subject. The constructor takes the subject text from three
 * characters past a marker up to the first comma, or to the end if there is none. task() sends
 * that name and a 1 or 0 flag as message 630, only when the canvas handle is non-zero.
 */
package com.melralix.osx;

import java.security.cert.X509Certificate;

public class SetCertificateTrust extends ControlTask {
	public SetCertificateTrust(NativeBrowserCanvas nativebrowsercanvas,
			X509Certificate x509certificate, boolean trust) {
		super(nativebrowsercanvas);
		trusted = trust;
		String subjectName = x509certificate.getSubjectDN().getName();
		// If the marker is missing, indexOf gives -1 and the substring starts at index 2.
		String fromCommonName = subjectName.substring(subjectName.indexOf(decrypt("")) + 3);
		int end = fromCommonName.indexOf(',');
		// For remaining text "host, O=Org" the comma is at 4, so the name is "host"; with no comma
		// the whole remainder is used.
		if (end == -1)
			end = fromCommonName.length();
		commonName = fromCommonName.substring(0, end);
	}

	public boolean task() {
		if (canvas.a() != 0) {
			Object args[] = new Object[2];
			args[0] = commonName;
			args[1] = new Integer(trusted ? 1 : 0);
			canvas.sendMessage(630, args);
		}
		return false;
	}

	boolean trusted;

	String commonName;

	private static String decrypt(String encryptedString) {
		
		char[] chars = encryptedString.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x72;
				break;
			case 1:
				chars[i] ^= 0x7e;
				break;
			case 2:
				chars[i] ^= 0x9;
				break;
			case 3:
				chars[i] ^= 0x63;
				break;
			default:
				chars[i] ^= 0x4a;
				break;
			}
		}
		return new String(chars);
	}
}
