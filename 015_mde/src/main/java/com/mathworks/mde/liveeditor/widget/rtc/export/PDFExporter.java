/*
 * Renders a document's XSL:FO content to PDF through PDFFileUtils, using a config file and a font
 * folder under the MATLAB root, and keywords that include a short MATLAB release name. The release
 * name is read from the native MATLAB version text on first use and kept in a static field for
 * later exports. Exported files are opened by evaluating a uiopen command in the current MATLAB
 * session.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFExporter implements Exporter {

    private static final String KEYWORDS = "Created with MATLAB\u00ae";

    /**
     * An empty value means the release name has not been read yet; getMatlabVersion fills it on
     * first use.
     */
    private static String sMatlabVersion = "";

    /**
     * Writes the XSL:FO string as a PDF to the given path.
     */
    public static void writeXSLToPDFWithPath(String xslString, String fileName) throws Exception {

        writeXSLToPDFWithFile(xslString, new File(fileName));
    }

    private static void writeXSLToPDFWithFile(String xslString, File file) throws Exception {

        File configFile = new File(Matlab.matlabRoot() + "/toolbox/matlab/codetools/liveeditor/config/config.xml");

        File fontdir = new File(Matlab.matlabRoot() + "/toolbox/matlab/codetools/liveeditor/fonts-liveeditor/");
        String matlabVersion = getMatlabVersion();
        String keywords = KEYWORDS + " " + matlabVersion;
        PDFFileUtils.write(file, xslString, configFile, fontdir, keywords);
    }

    @Override
    public void export(RichDocument rtc, File url, Object... args) throws Exception {
        String xslString = (String) rtc.getContent("pdf");
        writeXSLToPDFWithFile(xslString, url);
    }

    @Override
    public void launch(File url) throws Exception {
        String filename = StringUtils.quoteSingleQuotes(url.getAbsolutePath());
        // For a path /tmp/a.pdf the command becomes uiopen('/tmp/a.pdf', true);
        String command = "uiopen(" + '\'' + filename + "', "
                + true + ");";
        // open the exported file through MATLAB's uiopen
        MvmFactory.getCurrentMVM().eval(command);
    }

    @Override
    public String getType() {
        return "PDF";
    }

    private static String getMatlabVersion() {
        if (sMatlabVersion.isEmpty()) {
            String fullMATLABVersion = NativeMatlab.GetMatlabVersion();
            Pattern pattern = Pattern.compile("R[0-9]+[ab]+");
            Matcher matcher = pattern.matcher(fullMATLABVersion);
            // The release name is the first run of R, then digits, then the letters a or b; if
            // none is found, group() throws IllegalStateException and the export fails.
            matcher.find();
            sMatlabVersion = matcher.group();
        }
        return sMatlabVersion;
    }

}
