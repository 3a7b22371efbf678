// Stand-in for the third-party printing library J2PrinterWorks: J2Printer prints a Printable through
// Java's printer job after the print dialog, with the page margins, headers and job name set on it, and
// tells its listeners the dialog's answer ("printDialogResponse").
package com.wildcrest.j2printerworks;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.JComponent;

public class J2Printer {
    private final PropertyChangeSupport fListeners = new PropertyChangeSupport(this);
    private double fTop = 1, fBottom = 1, fLeft = 1, fRight = 1;
    private boolean fSeparateThread;
    private String fJobName = "";
    private Printable fPageable;
    private PageFormat fPageFormat;

    public void setTopMargin(double inches) { fTop = inches; }
    public void setBottomMargin(double inches) { fBottom = inches; }
    public void setLeftMargin(double inches) { fLeft = inches; }
    public void setRightMargin(double inches) { fRight = inches; }
    public void setSeparatePrintThread(boolean separate) { fSeparateThread = separate; }
    public void setPrintJobName(String name) { fJobName = name; }

    /** Headers and footers: this plain printer prints the pages only. */
    public void setCenterHeader(Object header) { }
    public void setLeftHeader(JComponent header) { }
    public void setRightHeader(JComponent header) { }
    public void setHeaderFont(Font font) { }
    public void clearFooters() { }

    public void setPageable(Printable pageable) {
        fPageable = pageable;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        fListeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        fListeners.removePropertyChangeListener(l);
    }

    private PageFormat pageFormat(PrinterJob job) {
        if (fPageFormat == null) {
            fPageFormat = job.defaultPage();
            java.awt.print.Paper paper = fPageFormat.getPaper();
            paper.setImageableArea(fLeft * 72, fTop * 72, paper.getWidth() - (fLeft + fRight) * 72,
                paper.getHeight() - (fTop + fBottom) * 72);
            fPageFormat.setPaper(paper);
        }
        return fPageFormat;
    }

    public void showPageSetupDialog() {
        PrinterJob job = PrinterJob.getPrinterJob();
        fPageFormat = job.pageDialog(pageFormat(job));
    }

    /** Shows the print dialog and, when it is accepted, prints (on its own thread when so set). */
    public void print() {
        final PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(fJobName);
        job.setPrintable(fPageable, pageFormat(job));
        boolean accepted = job.printDialog();
        fListeners.firePropertyChange("printDialogResponse", null, accepted);
        if (!accepted) {
            return;
        }
        Runnable printing = () -> {
            try {
                job.print();
            } catch (PrinterException e) {
                System.err.println("Printing failed: " + e.getMessage());
            }
        };
        if (fSeparateThread) {
            new Thread(printing, "printing").start();
        } else {
            printing.run();
        }
    }
}
