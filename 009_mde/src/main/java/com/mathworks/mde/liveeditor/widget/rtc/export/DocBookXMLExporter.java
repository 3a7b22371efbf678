package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

import java.awt.Desktop;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic DocBook XML converter.
 */
public class DocBookXMLExporter implements Exporter {

    private static final String FILENAME_KEY = "fileName";
    private static final String DATA_KEY = "data";
    private static final String DATATYPE_KEY = "dataType";
    private static final String DATATYPE_BASE64 = "Base64";
    private static final String IMAGE_EXTENSION = "png";
    
    /**
     * Write to xml and image files.
     * @param richDocument
     * @param file
     * @param optionalData
     */
    public void export(RichDocument richDocument, File file, Object ... optionalData) throws Exception {
        // Every converted file, images included, is written beside the target file under the
        // "fileName" the content call returns for it.
        File dir = file.getParentFile();
        
        // Temporarily change the communication wait time while fetching the content
        long currentWaitTime = RichDocument.getCommunicationWaitTime();
        // The wait time is a static setting shared by every RichDocument, so the previous value is
        // read first and put back once the content has arrived.
        RichDocument.setCommunicationWaitTime(300);
        // Each returned map describes one output file through its fileName, data and dataType
        // entries.
        HashMap[] convertedFiles;
        try {
            convertedFiles = (HashMap[]) richDocument.getContent("xml", optionalData);
        } finally {
            RichDocument.setCommunicationWaitTime(currentWaitTime);
        }
        
        for (Map<String, String> convertedFile : convertedFiles) {
            String convFileName = convertedFile.get(FILENAME_KEY);
            String convFileData = convertedFile.get(DATA_KEY);
            String convFileDataType = convertedFile.get(DATATYPE_KEY);

            File exportedFile;
            exportedFile = new File(dir, convFileName);
            
            /*
             * For each converted file, write it to file
             */
            if (convFileDataType.equals(DATATYPE_BASE64)) {
                // The data string is Base64 encoded image data
                FileUtils.writeBase64Image(convFileData, exportedFile);
            }
            else {
                // Any data type other than "Base64" is written as UTF-8 text.
                FileUtils.writeToFile(convFileData, exportedFile);
            }
        }
    }

    public void launch(java.io.File file) throws Exception {
        // Opens the exported file with the system's default application.
        Desktop.getDesktop().open(file);
    }

    public String getType() {
        return "DOCBOOK";
    }
}
