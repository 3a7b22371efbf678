// Stand-in for the third-party printing library J2PrinterWorks: J2ListPrinter prints a list.
package com.wildcrest.j2printerworks;

public class J2ListPrinter extends J2ComponentPrinter {
    public J2ListPrinter(javax.swing.JList<?> list) {
        super(list);
    }
}
