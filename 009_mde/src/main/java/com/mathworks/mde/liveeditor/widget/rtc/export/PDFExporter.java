/*
 * Exports a rich document to PDF. The document produces XSL-FO content, with its figures rendered
 * into a temporary folder. PDFFileUtils then renders that content to the target file using the
 * Live Editor config and fonts under the MATLAB root, and tags the file with keywords that include
 * the release token. writeXSLToPDFWithPath renders XSL-FO content a caller already holds.
 * Launching evaluates uiopen in MATLAB.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PDFExporter implements Exporter {

    private static final String KEYWORDS = "Created with MATLAB\u00AE";
    private static final String FIGURE_FILES_TEMPDIR_PREFIX = "Exporter";
    private static String sMatlabVersion = "";

    public static void writeXSLToPDFWithPath(String xslContent, String fileName) throws Exception{
        writeXSLToPDFWithFile(xslContent, new File(fileName));
    }
   
    private static void writeXSLToPDFWithFile(String xslContent, File pdf) throws Exception
    {   
        // These paths are rebuilt on every call; PDFFileUtils reuses only its lazily created FOP
        // factory.
        File configFile = new File(Matlab.matlabRoot() + "/toolbox/matlab/codetools/liveeditor/config/config.xml");
        File fontBase = new File(Matlab.matlabRoot() + "/toolbox/matlab/codetools/liveeditor/fonts-liveeditor/");
        
        String matlabVersion = ExportUtilities.getMatlabVersion();
        PDFFileUtils.write(pdf, xslContent, configFile, fontBase, KEYWORDS + " " + matlabVersion);
    }
    
    public void export(RichDocument richDocument, File file, Object ... optionalInfo) throws Exception {
        // Figures are rendered into a fresh temporary folder that is deleted once the export
        // finishes or fails; deleteQuietly ignores errors.
        File figureTempDir = com.mathworks.util.FileUtils.createUniqueTempDir(FIGURE_FILES_TEMPDIR_PREFIX, true);
        
        try {
            Map<String, String> additionalContent = new HashMap<String, String>();
            String path = figureTempDir.getAbsolutePath();
            // Backslashes in the temporary path become forward slashes before it is passed under
            // the figurePath key, so C:\Temp\x is sent as C:/Temp/x.
            additionalContent.put("figurePath", path.replace("\\", "/"));
            String content = (String) richDocument.getContent("pdf", additionalContent);
            writeXSLToPDFWithFile(content, file);
        } finally {
            org.apache.commons.io.FileUtils.deleteQuietly(figureTempDir);
        }
    }
    
    public void launch(File file) throws Exception {
        String command = "uiopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "', true);";
        MvmFactory.getCurrentMVM().eval(command);
    }

    public String getType() {
        return "PDF";
    }
    
}
