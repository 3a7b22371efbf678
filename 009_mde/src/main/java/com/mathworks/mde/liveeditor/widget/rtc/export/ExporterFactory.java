package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.jmi.MLFileUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Create the appropriate Exporter given the file
 */
public class ExporterFactory {

    private static final String DOCBOOK_XML_CONTENT = "xml";
    private static final String LATEX_CONTENT = "tex";

    /**
     * Static factory only; never instantiated.
     */
    private ExporterFactory() {
    }

    /**
     * 
     * @param file The file to export to; its extension selects the Exporter
     * @return the appropriate Exporter instance, or null if none matches
     */
    public static Exporter getExporter(java.io.File file) {
        // The checks are not exclusive; if several match, the last one wins, so the order of these
        // blocks sets priority.
        Exporter exporter = null;

        if (MLFileUtils.isMFile(file.getAbsolutePath())) {
            exporter = new MExporter();
        }
        if (com.mathworks.util.FileUtils.isPdfFile(file.getAbsolutePath())) {
            exporter = new PDFExporter();
        }
        if (isLaTeXFile(file.getAbsolutePath())) {
            exporter = new LaTeXExporter();
        }
        if (com.mathworks.util.FileUtils.isHtmlFile(file.getAbsolutePath())) {
            exporter = new HTMLExporter();
        }
        if (isDocBookXMLFile(file.getAbsolutePath())) {
            exporter = new DocBookXMLExporter();
        }
        // Null when no extension matches, so callers have to handle it.
        return exporter;
    }


    public static boolean isDocBookXMLFile(String fileName) {
        // Lower-casing first lets "REPORT.XML" match; only the final extension is compared.
        return FilenameUtils.isExtension(fileName.toLowerCase(), DOCBOOK_XML_CONTENT);
    }

    private static boolean isLaTeXFile(String fileName) {
        return FilenameUtils.isExtension(fileName.toLowerCase(), LATEX_CONTENT);
    }
}
