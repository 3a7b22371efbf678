// Stand-in for the third-party printing library J2PrinterWorks: J2Printer14, the printer of newer Java
// versions; the same printer here.
package com.wildcrest.j2printerworks;

public class J2Printer14 extends J2Printer {
}
