/*
 * One shared PrintSettings, reached through getInstance, stores the print options, wrapping,
 * header font, last chosen printer and last request attributes through its setters. A static key
 * lookup supplies the fixed texts of printing errors.
 */
package com.mathworks.widgets.text.print;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * PrintSettings: the print options, header font, last printer and request attributes of this
 * session, and the printing messages.
 */
public class PrintSettings {
    /**
     * Built once when the class loads, so every caller of getInstance reads and writes the same
     * settings.
     */
    private static final PrintSettings sInstance = new PrintSettings();
    private static final Map<String, String> sStrings = new HashMap<String, String>();

    static {
        sStrings.put("errorNoPrinters", "No printers are available.");
        sStrings.put("errorPrinting", "Printing failed.");
        sStrings.put("errorPrintingTitle", "Print Error");
    }

    private int fPrintOptions;
    private boolean fWrap;
    private Font fHeaderFont;
    private PrintService fLastPrinter;
    private PrintRequestAttributeSet fLastAttributes;

    public static PrintSettings getInstance() {
        return sInstance;
    }

    /**
     * A key not put in the static block gives null.
     */
    public static String getString(String key) {
        return sStrings.get(key);
    }

    /**
     * Always the job's default page, whatever the options or printer stored here.
     */
    public static PageFormat getPageFormat(PrinterJob job) {
        return job.defaultPage();
    }

    public void setPrintOptions(int options) {
        fPrintOptions = options;
    }

    public void setWrap(boolean wrap) {
        fWrap = wrap;
    }

    public void setHeaderFont(Font font) {
        fHeaderFont = font;
    }

    public void setLastSelectedPrinter(PrintService printer) {
        fLastPrinter = printer;
    }

    public PrintService getLastSelectedPrinter() {
        return fLastPrinter;
    }

    public void setLastPrintRequestAttributes(PrintRequestAttributeSet attributes) {
        fLastAttributes = attributes;
    }

    /**
     * jobName plays no part. The stored set itself is returned, so changes a caller makes go into
     * the remembered set; with none stored, each call gets a new empty set that is not kept.
     */
    public PrintRequestAttributeSet getLastPrintRequestAttributes(String jobName) {
        return fLastAttributes != null ? fLastAttributes : new HashPrintRequestAttributeSet();
    }

    /** The key handling of the print dialog: none of its own here. */
    public java.awt.KeyEventDispatcher getKeyEventDispatcher() {
        // The dispatcher always answers false, so it consumes no key event and each one goes on to
        // normal dispatch.
        return e -> false;
    }
}
