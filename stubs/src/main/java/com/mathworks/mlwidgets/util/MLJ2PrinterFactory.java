// Stand-in for the maker's desktop widget library MLJ2PrinterFactory: hands out the printer of the
// printing library for this Java version.
package com.mathworks.mlwidgets.util;

public class MLJ2PrinterFactory {
    public static Object getPrinter() {
        return new com.wildcrest.j2printerworks.J2Printer14();
    }
}
