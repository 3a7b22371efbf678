/*
 * Background thread that hands the file at path to external processes and then deletes it. When
 * BrowserFactory.printThroughService is set, it runs one command built around
 * BrowserFactory.ps2pdfPath and streams that process's output as PostScript to the first matching
 * print service for one copy. It then decides whether to run a second command; without
 * printThroughService the second command runs directly. The second command's output is read to the
 * end before the file is deleted, and the file is also deleted if an exception is thrown.
 */
package com.melralix.linux;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

public class OpenPDFThread extends Thread
{
  String path;

    public OpenPDFThread( String path1)
    {
       path = path1;
    }

    public void run()
    {
    // keep the temp pdf file to delete it later
    File file = new File( path);
    try
    {
      boolean runCommand = true;
      if (BrowserFactory.printThroughService)
      {
        // Three-element command array for Runtime.exec: the first two elements come from
        // unscramble, and the third joins the ps2pdf path, an unscrambled separator and the file
        // path.
        String[] psCommand = new String[3];
        String PS2PDFPath = BrowserFactory.ps2pdfPath;
        psCommand[0] = unscramble("");
        psCommand[1] = unscramble("");
        psCommand[2] = PS2PDFPath + unscramble("") + path;

        Process process1 = Runtime.getRuntime().exec(psCommand);
        InputStream is = process1.getInputStream();

        DocFlavor psFormat = DocFlavor.INPUT_STREAM.POSTSCRIPT;
        Doc psDoc = new SimpleDoc(is, psFormat, null);

        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(new Copies(1));
        // Only services that accept the PostScript input-stream flavor with a single copy are
        // returned.
        PrintService service[] = PrintServiceLookup.lookupPrintServices(psFormat, aset);

        // without a print service, or after printing, the second command is skipped
        runCommand = false;
        if (service.length > 0)
        {
          DocPrintJob printThis = service[0].createPrintJob();
          // print reads the process's standard output as the document data.
          printThis.print(psDoc, aset);
          // After printing, the second command runs only when MozillaBrowserCanvas.p is non-zero.
          runCommand = MozillaBrowserCanvas.p != 0;
        }
      }

      if (runCommand)
      {
        String[] psCommand = new String[3];
        String PS2PDFPath = BrowserFactory.ps2pdfPath;
        psCommand[0] = unscramble("");
        psCommand[1] = unscramble("");
        psCommand[2] = PS2PDFPath + " " + path;
 
        Process process1 = Runtime.getRuntime().exec(psCommand);
        InputStream is = process1.getInputStream();
                
        InputStreamReader stream = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(stream);
        String str;
        // Draining the output line by line blocks this thread until the process closes its
        // standard output; only then is the file deleted.
        while((str = reader.readLine())!= null)
        {
        }
        reader.close();
      }

      if (file.exists())
        file.delete();
		}
		catch (Exception exception)
		{
      // The file is removed even when exec or printing throws, but the exception itself is
      // dropped.
      if (file.exists())
        file.delete();	
		}
  }
  
  /**
   * XORs each character with one of five fixed keys chosen by its index mod 5, so the same call
   * reverses an encoded string.
   */
  private static String unscramble(String input)
  {
    char chars[] = input.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; i++)
      chars[i] = (char)(chars[i] ^
              ((i % 5 == 0 ? 1 :
                i % 5 == 1 ? 98 :
                i % 5 == 2 ? 82 :
                i % 5 == 3 ? 42 :
                90)));
    return new String(chars);
  }
}
