/*
 * Prints the given Printable after the user confirms the system print dialog, on a portrait page
 * with an enlarged imageable area. A PrinterException is reported in a localized error box, and a
 * flag records whether a print job finished.
 */
package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class PrintAction extends AbstractAction
{
  private boolean printed;
  private Printable printable;
  private InstWizard parent;

  public PrintAction(InstWizard parent, Printable printable) {
    this.parent = parent;
    this.printable = printable;
  }

  public void actionPerformed(ActionEvent ae) {
    print();
  }

  public void print() {
    PrinterJob pj = PrinterJob.getPrinterJob();

    if (pj.printDialog()) {
      try {
        PageFormat pg = new PageFormat();
        Paper p = new Paper();
        // The page's imageable top moves up by 75 points and its height grows by 130, so the
        // bottom edge moves down by 55.
        p.setImageableArea(pg.getImageableX(), pg.getImageableY()-75,
                           pg.getImageableWidth(),
                           pg.getImageableHeight()+130);
        pg.setPaper(p);
        pg.setOrientation(PageFormat.PORTRAIT);
        pj.setPrintable(printable,pg);
        pj.print();

        // Set only after print returns normally. A cancelled dialog or a failed job leaves the
        // flag unchanged, and nothing resets it to false.
        printed = true;
      }

      catch (PrinterException pe) {
        WIResourceBundle rb = parent.getResources();
        String msg = rb.getString("print.error");
        String title = rb.getString("print.error.title");

        WIOptionPane.show(parent, msg, title,
                          JOptionPane.ERROR_MESSAGE,
                          JOptionPane.DEFAULT_OPTION);
      }
    }
  }

  public boolean printed() {
    return printed;
  }
}
