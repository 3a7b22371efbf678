/*
 * Writes a rich document's "tex" content to a file through FileUtils, which uses UTF-8, and opens
 * the result with the desktop's default application.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public final class LaTeXExporter implements Exporter {

    @Override
    public void export(RichDocument rtc, File url, Object... args) throws Exception {
        String latex = (String) rtc.getContent("tex");
        FileUtils.writeToFile(latex, url);
    }

    @Override
    public void launch(File earl) throws IOException {
        Desktop.getDesktop().open(earl);
    }

    @Override
    public String getType() {
        return "TEX";
    }

}
