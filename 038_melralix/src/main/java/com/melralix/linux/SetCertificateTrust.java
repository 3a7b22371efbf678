/*
 * Control task that records a trust decision for a certificate, keyed by a name cut from its
 * subject DN. The constructor extracts the name, and task passes it to the native library only if
 * the canvas has a native pointer. The task finishes on the first run either way.
 */
package com.melralix.linux;

import java.security.cert.X509Certificate;

public class SetCertificateTrust extends ControlTask
{

  public SetCertificateTrust(MozillaBrowserCanvas canvas, X509Certificate x509certificate, boolean trust)
  {
    super(canvas);
    trusted = trust;
        
    String subjectName = x509certificate.getSubjectDN().getName();
    // Skips three characters past the index of an unscrambled marker. If the marker is absent,
    // indexOf gives -1 and the cut starts at index 2.
    subjectName = subjectName.substring(subjectName.indexOf(unscramble("")) + 3);
    // The name ends at the first comma, or at the end of the string if there is none; a remainder
    // of "host.example,O=Org" gives "host.example".
    int end = subjectName.indexOf(',');
    if(end == -1)
        end = subjectName.length();
    commonName = subjectName.substring(0, end);
  }

  public boolean task(TaskContext t)
  {
    if(canvas.getPointer() != 0)
        NativeMozillaLibrary.setCertificateTrust(commonName, trusted);
    return false;
  }

  boolean trusted;

  String commonName;

  /**
   * XORs each character with one of five fixed keys chosen by its index mod 5, so the same call
   * reverses an encoded string.
   */
  private static String unscramble(String s)
  {
    char ac[] = s.toCharArray();
    int i = ac.length;
    for (int j = 0; j < i; j++)
    {
      ac[j] = (char)(ac[j] ^ (int)
              ((j % 5 == 0 ? 67 :
                j % 5 == 1 ? 110 :
                j % 5 == 2 ? 18 :
                j % 5 == 3 ? 46 :
                116)));
    }

    return new String(ac);
  }

}
