// Stand-in for the third-party printing library J2PrinterWorks: J2TreePrinter prints a tree.
package com.wildcrest.j2printerworks;

public class J2TreePrinter extends J2ComponentPrinter {
    public J2TreePrinter(javax.swing.JTree tree) {
        super(tree);
    }
}
