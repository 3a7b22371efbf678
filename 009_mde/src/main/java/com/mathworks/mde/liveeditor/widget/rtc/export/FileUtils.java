package com.mathworks.mde.liveeditor.widget.rtc.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.codec.binary.Base64;

public class FileUtils {

    private static final String DEFAULT_ENCODING = "UTF-8";
    

    /**
     * Write a string to a given file, using the given encoding.
     * @param writeMe The string to write
     * @param file The file to write to
     * @param encoding The encoding to use
     * @throws Exception
     */
    public static void writeToFile(String writeMe, File file, String encoding) throws Exception {
        // The file is created or truncated here, before anything is written.
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos, encoding);
        BufferedWriter writer = new BufferedWriter(osw);
        try {
            writer.write(writeMe);
        } finally {
            // Closing the buffered writer flushes it and also closes the underlying stream.
            writer.close();
        }
    }


    /**
     * Write a string to a given file, using the default encoding.
     * @param writeMe The string to write
     * @param file The file to write to
     * @throws Exception
     */
    public static void writeToFile(String writeMe, File file) throws Exception {
        // Always UTF-8, whatever the platform default encoding is.
        writeToFile(writeMe, file, DEFAULT_ENCODING);
    }
    
    /**
     * writeBase64Image
     *      
     * This function takes in a Base64 encoded image data string with or without a data
     * URI header and writes the decoded image out to a file. 
     *
     * @param base64String
     * @param outputFile
     */
    public static void writeBase64Image (String base64String, File outputFile) throws Exception {
        // Input without a comma is decoded whole, since indexOf gives -1 and the substring starts
        // at 0; "data:image/png;base64,AAAA" keeps only "AAAA".
        byte[] decodedImage;
        
        // Strip off data URI header if applicable
        base64String = base64String.substring( base64String.indexOf(",") + 1);
        
        // Decode the image
        decodedImage = Base64.decodeBase64(base64String.getBytes());
        
        // Create a output stream to write out image bytes to file
        FileOutputStream fos = new FileOutputStream(outputFile);
        // The stream is closed in finally, so a failed write does not leave the file open.
        try {
            fos.write(decodedImage);
            fos.flush();
        } finally {
            fos.close();
        }
    }
    
    /**
     * Path-string overload of the method above.
     */
    public static void writeBase64Image (String base64String, String outputFilePath) throws Exception {
        writeBase64Image(base64String, new File(outputFilePath));  
    }

}
