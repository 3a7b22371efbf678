/*
 * Decides whether two files have the same bytes and shows the verdict as HTML through a
 * FileComparisonListener. The instance compareFiles calls the static one, which compares sizes and
 * then reads both files in matching chunks. Any failure becomes the displayed message. A separate
 * path compares MD5 checksums of the two files, built chunk by chunk in getFileChecksum.
 */
package com.mathworks.mde.difftool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * A class that represents a binary-file comparison type.
 */
public class BinaryFileComparison implements FileTypeComparison {
    /**
     * Filled once in the constructor with five extensions and never changed afterwards.
     */
    private final ArrayList<String> fExtensions = new ArrayList<String>();
    
    /**
     * Create a new binary-file comparison for those file types listed in the
     * {@link BinaryFileComparison#getExtensions()} method. 
     * 
     */
    public BinaryFileComparison() {
        fExtensions.add(".dll"); //$NON-NLS-1$
        fExtensions.add(".exe"); //$NON-NLS-1$
        fExtensions.add(".mexw32"); //$NON-NLS-1$
        fExtensions.add(".mexw64"); //$NON-NLS-1$
        fExtensions.add(".mexglnxa64"); //$NON-NLS-1$
    }

    /**
     * Overridden. 
     * @see com.mathworks.mde.difftool.FileTypeComparison#getExtensions()
     */
    public Collection<String> getExtensions() {
        // Read-only view of the live list; callers cannot add or remove extensions through it.
        return Collections.unmodifiableCollection(fExtensions);
    }

    /**
     * Overridden. 
     * @see com.mathworks.mde.difftool.FileTypeComparison#getDataTypeName()
     */
    public String getDataTypeName() {
        return "Binary"; //$NON-NLS-1$
    }

    /**
     * Overridden
     * @see com.mathworks.mde.difftool.FileTypeComparison#getParentDataTypeName()
     */
    public String getParentDataTypeName() {
        // Null means this type has no parent data type.
        return null;
    }

    /**
     * Overridden. 
     * @see com.mathworks.mde.difftool.FileTypeComparison#compareFiles(java.lang.String, java.lang.String, com.mathworks.mde.difftool.FileComparisonListener)
     */
    public void compareFiles(String leftFile, 
                             String rightFile, 
                             FileComparisonListener listener) {
        String message = ""; //$NON-NLS-1$
        
        // Any exception, including the RuntimeException thrown by the static compareFiles, has its
        // message shown in place of the verdict.
        try {
            if (compareFiles(leftFile, rightFile)) {
                message = BinaryFileComparison.getFilesIdenticalMessage();
            } else {
                message = BinaryFileComparison.getFilesDifferentMessage();
            }
        } catch (Exception ex) {
            message = ex.getMessage();
        }
                    
        // The message sits in a single full-size table cell, centred both ways.
        HTMLFragmentRenderer.showFragment(
            "<table border=\"0\" width=\"100%\" height=\"100%\"><tr><td align=\"center\" valign=\"middle\">" +  message + "</td></tr></table>" //$NON-NLS-1$ //$NON-NLS-2$
            , "" //$NON-NLS-1$
            , listener);
    }
    
    /**
     * IOException is wrapped in a RuntimeException carrying the localized binaryFileDiff.error
     * text.
     */
    public static boolean compareFiles(String leftFile, String rightFile) {
        try {
            return compareContents(leftFile, rightFile);
        } catch (IOException ex) {
            throw new RuntimeException(MessageFormat.format(DiffToolUtils.intlString("binaryFileDiff.error"),  //$NON-NLS-1$
                                                            ex.getMessage()));
        }
    }

    private static boolean compareContents(String leftFile, String rightFile) throws IOException {
        File left = new File(leftFile);
        File right = new File(rightFile);
        
        // Files of different sizes are judged different without opening them. A missing file
        // reports length 0, so two missing files pass this check and fail when the stream is
        // opened.
        if (left.length() != right.length()) {
            return false;
        }
        
        final int BYTE_BUFFER_LIMIT = 100000;
        
        FileInputStream leftStream = null;
        FileInputStream rightStream = null;
        
        try {
            leftStream = new FileInputStream(left);
            rightStream = new FileInputStream(right);
            
            byte[] leftBuffer = null;
            byte[] rightBuffer = null;
            
            // available() serves as the count of bytes left; the loop stops once either stream
            // reports zero.
            int leftBytesLeft = leftStream.available();
            int rightBytesLeft = rightStream.available();
            
            while (leftBytesLeft > 0 && rightBytesLeft > 0) {
                // Buffers are allocated once, sized to the smaller of available() and the limit.
                // For example, 250000-byte files give 100000-byte buffers, read as 100000, 100000
                // and 50000. Because the sizes match, both buffers are the same length. On the
                // short final read, each buffer's tail still holds the previous chunk, which
                // already compared equal.
                if (leftBuffer == null) {
                    leftBuffer = new byte[leftBytesLeft > BYTE_BUFFER_LIMIT ? 
                                          BYTE_BUFFER_LIMIT : leftBytesLeft];
                }
                
                if (rightBuffer == null) {
                    rightBuffer = new byte[rightBytesLeft > BYTE_BUFFER_LIMIT ? 
                                           BYTE_BUFFER_LIMIT : rightBytesLeft];
                }
                
                // Unequal read counts raise a RuntimeException, which the static compareFiles does
                // not catch.
                if (leftStream.read(leftBuffer) != rightStream.read(rightBuffer)) {
                    throw new RuntimeException("Error reading files"); //$NON-NLS-1$
                }
                
                // The whole buffers are compared, so the first differing chunk ends the comparison
                // with false.
                if (!Arrays.equals(leftBuffer, rightBuffer)) {
                    return false;
                }
                
                // available() doesn't necesssarily give the maximum number of bytes, but
                // it is the best the API can give.
                leftBytesLeft = leftStream.available();
                rightBytesLeft = rightStream.available();
            }
            
            // We've compared all the files. Return true.
            return true;
        } finally {
            // Both streams are closed even on an early return or exception; an IOException from
            // close propagates.
            if (leftStream != null) {
                leftStream.close();
            }
            
            if (rightStream != null) {
                rightStream.close();
            }
        }
    }
    
    /**
     * Equal MD5 digests count as identical; read errors are wrapped just as in compareFiles.
     */
    public static boolean compareChecksums(String leftFile, String rightFile) {
        try {
            return Arrays.equals(BinaryFileComparison.getFileChecksum(leftFile), 
                                 BinaryFileComparison.getFileChecksum(rightFile));
        } catch (IOException ex) {
            throw new RuntimeException(MessageFormat.format(DiffToolUtils.intlString("binaryFileDiff.error"),  //$NON-NLS-1$
                                                            ex.getMessage()));
        }
    }
    
    public static String getFilesDifferentMessage() {
        return DiffToolUtils.intlString("binaryFileDiff.different"); //$NON-NLS-1$
    }
    
    public static String getFilesIdenticalMessage() {
        return DiffToolUtils.intlString("binaryFileDiff.identical"); //$NON-NLS-1$
    }
    

    /**
     * Return the MD5 checksum for a specified file.
     * 
     * @param filePath The path the file.
     * @return The MD5 checksum.
     * @throws IOException Thrown if there was an error reading the file.
     */
    public static byte[] getFileChecksum(String filePath) throws IOException {
        final int BYTE_BUFFER_LIMIT = 100000;

        MessageDigest digest = getMessageDigest();
        File file = new File(filePath);
        byte[] buffer = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(file);
            int bytesLeft = stream.available();

            while (bytesLeft > 0) {
                if (buffer == null) {
                    buffer =
                        new byte[bytesLeft > BYTE_BUFFER_LIMIT ?
                                 BYTE_BUFFER_LIMIT :
                                 bytesLeft];
                }

                // Only bytesRead bytes go into the digest, so stale bytes in the buffer from an
                // earlier chunk never affect the checksum.
                int bytesRead = stream.read(buffer);
                digest.update(buffer, 0, bytesRead);
                bytesLeft = stream.available();
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        // An empty file skips the loop and yields the digest of empty input.
        return digest.digest();
    }
    
    /**
     * Return an MD5 message digest.
     * @return An MD5 digest
     */
    private static MessageDigest getMessageDigest() {
        try {
        // Every Java platform must provide MD5, so the catch turns a missing algorithm into an
        // unchecked exception.
        return java.security.MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException ex){
            throw new RuntimeException(ex.getMessage());
        }
    }
}
