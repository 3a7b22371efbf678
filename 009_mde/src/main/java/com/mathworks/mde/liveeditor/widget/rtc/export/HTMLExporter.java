/*
 * Exports a rich document as one UTF-8 HTML file: the document's HTML content, produced with the
 * cached release token, is written straight to the target file, and launching opens it with the
 * desktop's default handler.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.fileutils.DesktopUtils;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class HTMLExporter implements Exporter {

    public void export(RichDocument richDocument, File file, Object ... optionalInfo) throws Exception {        
        String matlabVersion = ExportUtilities.getMatlabVersion();
        // optionalInfo is not forwarded; the release token is the only extra argument passed to
        // getContent.
        String content = (String) richDocument.getContent("html", matlabVersion);
        
        FileOutputStream fos = new FileOutputStream(file);
        try {
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(osw);
            writer.write(content);
            // Closing the writer flushes buffered characters into fos; the finally block still
            // closes fos if the write fails.
            writer.close();    
        } finally {
            fos.close();
        }
    }
    
    public void launch(File file) throws Exception {
        DesktopUtils.open(file.toPath());    
    }

    public String getType() {
        return "HTML";
    }
}
