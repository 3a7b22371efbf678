package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

import java.io.File;

/**
 * Exporter interface, specifying capabilities of a specific exporter.
 */
public interface Exporter {
    
    /**
     * Given a RichDocument, generate the appropriate file type and write the file(s) to the given filename.
     * Use optionalInfo to specify file specific information (such as directories for output images)<br>
     * @param richDocument
     * @param file
     * @param optionalInfo
     * @throws java.lang.Exception
     */
    public void export(RichDocument richDocument, File file, Object ... optionalInfo) throws Exception;
    
    
    /**
     * Opens an exported file for the user; each implementation picks the viewer, such as the
     * system application, the MATLAB editor or uiopen.
     */
    public void launch(File file) throws Exception;
    
    /**
     * Get the 'short' name for the exporter.
     * @return
     */
    public String getType();
}
