// Stand-in for the third-party printing library J2PrinterWorks: prints a component, one page after the
// other, scaled to the page width.
package com.wildcrest.j2printerworks;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.JComponent;

abstract class J2ComponentPrinter implements Printable {
    private final JComponent fComponent;
    private int fAlignment;

    J2ComponentPrinter(JComponent component) {
        fComponent = component;
    }

    /** -1 left, 0 centre, 1 right: where the component stands across the page. */
    public void setHorizontalAlignment(int alignment) {
        fAlignment = alignment;
    }

    public int print(Graphics g, PageFormat format, int pageIndex) {
        double width = fComponent.getWidth();
        double scale = width > format.getImageableWidth() ? format.getImageableWidth() / width : 1;
        double pageHeight = format.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= fComponent.getHeight()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        double free = format.getImageableWidth() - width * scale;
        double x = format.getImageableX() + (fAlignment < 0 ? 0 : fAlignment == 0 ? free / 2 : free);
        g2.translate(x, format.getImageableY());
        g2.scale(scale, scale);
        g2.translate(0, -pageIndex * pageHeight);
        g2.clipRect(0, (int) (pageIndex * pageHeight), fComponent.getWidth(), (int) pageHeight);
        fComponent.printAll(g2);
        g2.dispose();
        return PAGE_EXISTS;
    }
}
