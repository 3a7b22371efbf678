/*
 * Writes text to a file through a buffered writer in a chosen character encoding, defaulting to
 * UTF-8, and decodes base64 data, such as a data URI's payload, into raw bytes written to a file;
 * both methods replace any existing contents of the target file.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.codec.binary.Base64;

public class FileUtils {

    /**
     * Encoding used by the two-argument writeToFile.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    public static void writeToFile(String html, File file, String encoding)
            throws Exception {

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                fileOutputStream,
                encoding);

        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

        try {
            bufferedWriter.write(html);
        } finally {
            // Closing the buffered writer flushes its buffer and closes the wrapped writer and
            // file stream.
            bufferedWriter.close();
        }
    }

    public static void writeToFile(String html, File file)
            throws Exception {

        writeToFile(html, file, DEFAULT_ENCODING);
    }

    public static void writeBase64Image(String base64String, File file) throws
            Exception {
        // Keep only the encoded data that follows the first comma of the
        // data URI prefix.
        String encodedStringSimple = base64String.substring(base64String.indexOf(",") + 1);
        // If the input has no comma, indexOf returns -1, so the substring starts at 0 and the
        // whole string is decoded.
        byte[] decodedBytes = Base64.decodeBase64(encodedStringSimple.getBytes());

        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(decodedBytes);
            stream.flush();
        } finally {
            stream.close();
        }
    }
}
