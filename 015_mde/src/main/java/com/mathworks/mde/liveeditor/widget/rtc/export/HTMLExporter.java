/*
 * Exports a rich document's "html" content as UTF-8 text to a file and opens an exported file with
 * the desktop's default application; its type label is "HTML".
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class HTMLExporter implements Exporter {

    @Override
    public void export(RichDocument rtc, File url, Object... args)
            throws Exception {

        String html = (String) rtc.getContent("html");

        // write to file
        FileOutputStream fos = new FileOutputStream(url);
        try {
            OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(out);
            writer.write(html);
            // Closing the writer flushes the buffered text into fos; the finally block then closes
            // fos even when writing fails.
            writer.close();
        } finally {
            fos.close();
        }
    }

    @Override
    public void launch(File file) throws Exception {
        Desktop.getDesktop().open(file);
    }

    @Override
    public String getType() {
        return "HTML";
    }

}
