package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.hg.print.MWFopFactory;
import com.mathworks.hg.print.MWFopLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;

public class PDFFileUtils {
    
    /**
     * Created on first write and reused; base path, configuration and font path are set again on
     * every write.
     */
    private static MWFopFactory sMWFopFactory;
    
    /**
     * Write to a PDF file, using XSL fo, config, fonts, etc
     * and set the given keywords on the PDF.
     * @param pdf
     * @param xsl
     * @param config
     * @param fontBase
     * @param keywords
     * @throws Exception
     */
    public static void write(File pdf, String xsl, File config, File fontBase, String keywords) throws Exception {
        // Checked only when assertions are enabled.
        assert com.mathworks.util.FileUtils.isPdfFile(pdf.getAbsolutePath()) : "File must be a PDF file";
        
        MWFopLogger logger = new MWFopLogger();
        // The current log level is saved before being changed and restored in finally, so it
        // returns to normal even when rendering fails.
        logger.saveLevel();
        logger.setLevel(5);
        
        OutputStream outputStream = null;
        try {
            MWFopFactory mwFOPFactory = getMWFopFactory();
            // The PDF file is created or truncated before rendering starts, so a failed render still
            // leaves a file behind.
            outputStream = new BufferedOutputStream(new FileOutputStream(pdf));
            // Settings go onto the shared factory on each call, so every write uses its own
            // configuration and fonts.
            mwFOPFactory.setBasePath(config.getParentFile().toPath());
            mwFOPFactory.applyConfigurationFile(config);
            mwFOPFactory.setFontBasePath(fontBase.toPath());
            FOUserAgent foUserAgent = mwFOPFactory.newFOUserAgent();

            foUserAgent.setKeywords(keywords);
                        
            Fop newFop = mwFOPFactory.newFop(foUserAgent, outputStream);
            
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The string is read as characters, so no charset conversion is involved.
            StringReader xslReader = new StringReader(xsl);
            // The default transformer copies the XSL-FO unchanged into FOP's handler, which
            // renders the PDF into outputStream.
            transformer.transform(new StreamSource(xslReader), new SAXResult(newFop.getDefaultHandler()));

        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            logger.restoreLevel();
        }
    }

    /**
     * Lazy initialize a new MWFopFactory
     * @return the new/existing MWFOPFactory
     * @throws Exception
     */
    private static MWFopFactory getMWFopFactory() throws Exception {
        if(sMWFopFactory == null) {
            sMWFopFactory = new MWFopFactory();
        }
        return sMWFopFactory;
    }
    

}
