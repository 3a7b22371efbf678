package com.melralix.osx;

import java.security.cert.X509Certificate;

public class SetCertificateTrust extends ControlTask {
	public SetCertificateTrust(NativeBrowserCanvas nativebrowsercanvas,
			X509Certificate x509certificate, boolean flag) {
		super(nativebrowsercanvas);
		trusted = flag;
		String s = x509certificate.getSubjectDN().getName();
		String s1 = s.substring(s.indexOf(decrypt("")) + 3);
		int i = s1.indexOf(',');
		if (i == -1)
			i = s1.length();
		commonName = s1.substring(0, i);
	}

	public boolean task() {
		if (canvas.a() != 0) {
			Object aobj[] = new Object[2];
			aobj[0] = commonName;
			aobj[1] = new Integer(trusted ? 1 : 0);
			canvas.sendMessage(630, aobj);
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
