/*
 * Treats files with a fixed set of executable and MEX extensions as opaque binaries and decides
 * only whether two of them are byte-for-byte identical. The instance method serves the comparison
 * framework by rendering an identical, different or error message as a centered HTML fragment. The
 * static methods do the actual work and need no instance. compareContents compares the files in
 * chunks of at most 100000 bytes and checks for cancellation between chunks. getFileChecksum gives
 * an MD5 digest for the alternative compareChecksums route, and I/O failures surface as
 * RuntimeExceptions carrying a localized message.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;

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

public class BinaryFileComparison implements FileTypeComparison {
    /**
     * Filled once in the constructor and handed out only as a read-only view.
     */
    private final ArrayList<String> fExtensions = new ArrayList<String>();

    public BinaryFileComparison() {
        // List of extensions for "binary" files, returned from
        // getExtensions().
        fExtensions.add(".dll"); // NOI18N
        fExtensions.add(".exe"); // NOI18N
        fExtensions.add(".mexw32"); // NOI18N
        fExtensions.add(".mexw64"); // NOI18N
        fExtensions.add(".mexglnxa64"); // NOI18N
    }

    @Override
    public Collection<String> getExtensions() {
        return Collections.unmodifiableCollection(fExtensions);
    }

    @Override
    public String getDataTypeName() {
        return "Binary"; // NOI18N
    }

    @Override
    public String getParentDataTypeName() {
        return null;
    }

    @Override
    public void compareFiles(String first, String second,
            FileComparisonListener cl) {
        // Any exception replaces the verdict with its own message, including the RuntimeException
        // that wraps an I/O failure, so the user sees the error text in the same centered cell.
        String message = ""; // NOI18N
        try {
            boolean result = compareFiles(first, second);
            message = result ? getFilesIdenticalMessage()
                    : getFilesDifferentMessage();
        } catch (Exception e) {
            message = e.getMessage();
        }
        // A borderless table at full width and height centers the message both ways in the report
        // pane.
        HTMLFragmentRenderer
                .showFragment(
                        "<table border=\"0\" width=\"100%\" height=\"100%\"><tr><td align=\"center\" valign=\"middle\">"
                                + // NOI18N
                                message + "</td></tr></table>", "", cl); // NOI18N
    }

    @Override
    public void modifyToolBar(DiffReport dr, MJToolBar toolBar) {
        // No custom toolbar options.
    }

    @Override
    public void modifyMenuBar(DiffReport dr, MJMenuBar menuBar) {
        // No custom menu bar options.
    }

    /**
     * Passes no interrupt callback, and converts both checked exceptions to RuntimeException so
     * callers need no try / catch; an I/O failure keeps its message inside the localized error
     * text.
     */
    public static boolean compareFiles(String first, String second) {
        try {
            return compareContents(first, second, null);
        } catch (IOException e) {
            throw new RuntimeException(MessageFormat.format(
                    DiffToolUtils.intlString("binaryFileDiff.error"),
                    e.getMessage()));
        } catch (DiffToolMethods.UserCancellationException e) {
            // we didn't pass an option to allow interruption so this is really
            // an assert
            throw new RuntimeException("Unexpected cancellation");
        }
    }

    /**
     * Cancellable variant for background comparisons: UserCancellationException reaches the
     * caller, while I/O errors are wrapped the same way as in the two-argument form.
     */
    public static boolean compareFiles(String left, String right,
            DiffToolMethods.UserInterrupt ui) throws DiffToolMethods.UserCancellationException {
        try {
            return compareContents(left, right, ui);
        } catch (IOException e) {
            throw new RuntimeException(MessageFormat.format(
                    DiffToolUtils.intlString("binaryFileDiff.error"),
                    e.getMessage()));
        }
    }

    private static boolean compareContents(String one, String two,
                                           DiffToolMethods.UserInterrupt ui) 
    throws IOException, DiffToolMethods.UserCancellationException {
        File oneFile = new File(one);
        File twoFile = new File(two);

        // Test for different length files.
        if (oneFile.length() != twoFile.length()) {
            return false;
        }

        boolean equal = true;
        FileInputStream oneStream = null;
        FileInputStream twoStream = null;
        try {
            oneStream = new FileInputStream(oneFile);
            twoStream = new FileInputStream(twoFile);

            // Each buffer is sized once from the first available() count, capped at 100000, and
            // reused for every later chunk; when available() reports 250000, the buffer gets
            // 100000 bytes.
            byte[] oneBytes = null, twoBytes = null;
            int oneSize = oneStream.available();
            int twoSize = twoStream.available();
            // Continues while both streams report bytes left and no difference has been found.
            while (oneSize > 0 && twoSize > 0 && equal) {
                if (oneBytes == null) {
                    oneBytes = new byte[oneSize > 100000 ? 100000 : oneSize];
                }
                if (twoBytes == null) {
                    twoBytes = new byte[twoSize > 100000 ? 100000 : twoSize];
                }
                // Reading different numbers of bytes from each file is
                // an error. Since the availability count is used to decide
                // when to quit we should never see this happen.
                if (oneStream.read(oneBytes) != twoStream.read(twoBytes)) {
                    throw new RuntimeException("Error reading files");
                }
                // Compares whole buffers, and a mismatch breaks out before the cancellation check,
                // so a difference is reported even if a cancel has arrived.
                equal = Arrays.equals(oneBytes, twoBytes);
                if (!equal) {
                    break;
                }
                // Polls once per matching chunk; a cancellation throws out through the finally
                // block, which still closes both streams.
                DiffToolMethods.abortIfCancelled(ui);
                oneSize = oneStream.available();
                twoSize = twoStream.available();
            }
        } finally {
            // Runs on every exit path, including the early return on a mismatch and any exception.
            if (oneStream != null) {
                oneStream.close();
            }
            if (twoStream != null) {
                twoStream.close();
            }
        }
        return equal;
    }

    /**
     * Compares the MD5 digests of the two files rather than their bytes, and wraps I/O failures
     * the same way compareFiles does.
     */
    public static boolean compareChecksums(String first, String second) {
        try {
            byte[] firstSum = getFileChecksum(first);
            byte[] secondSum = getFileChecksum(second);
            return Arrays.equals(firstSum, secondSum);
        } catch (IOException e) {
            throw new RuntimeException(MessageFormat.format(
                    DiffToolUtils.intlString("binaryFileDiff.error"),
                    e.getMessage()));
        }
    }

    public static String getFilesDifferentMessage() {
        return DiffToolUtils.intlString("binaryFileDiff.different");
    }

    public static String getFilesIdenticalMessage() {
        return DiffToolUtils.intlString("binaryFileDiff.identical");
    }

    /**
     * Feeds the file to the digest in chunks of at most 100000 bytes. It passes the count returned
     * by read to update, so only the bytes actually read are hashed, and an empty file gives the
     * digest of no input.
     */
    public static byte[] getFileChecksum(String fileName) throws IOException {
        MessageDigest digest = getMessageDigest();
        File theFile = new File(fileName);
        FileInputStream stream = null;
        byte[] bytes = null;
        try {
            stream = new FileInputStream(theFile);
            int length = stream.available();
            while (length > 0) {
                if (bytes == null) {
                    bytes = new byte[length > 100000 ? 100000 : length];
                }
                length = stream.read(bytes);
                digest.update(bytes, 0, length);
                length = stream.available();
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return digest.digest();
    }

    private static MessageDigest getMessageDigest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5"); // NOI18N
        } catch (NoSuchAlgorithmException e) {
            // Rethrow unchecked so callers need no try / catch.
            throw new RuntimeException(e.getMessage());
        }
        return digest;
    }
}
