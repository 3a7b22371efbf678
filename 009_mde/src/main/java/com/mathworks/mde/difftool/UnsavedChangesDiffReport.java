/*
 * Compares a file on disk with the editor buffer's text, reusing TextFileComparison's line
 * splitting and page builder and labelling the buffer side with a localized word. The disk file is
 * read again on every update. Swapping only changes which side the buffer is shown on.
 */
package com.mathworks.mde.difftool;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * A file on disk against the unsaved text of its editor, compared as text.
 */
class UnsavedChangesDiffReport extends DiffReport {
    private final String fFileOnDisk;
    private final String fBufferText;
    private boolean fBufferOnLeft;

    UnsavedChangesDiffReport(String fileOnDisk, String bufferText, int radius) {
        super("unsavedChangesDiffReport");
        fFileOnDisk = fileOnDisk;
        fBufferText = bufferText;
        // Turns on the report's character limit and sets it from radius; getNumChars then passes
        // that value to compareTexts.
        setNumCharsSupported(true);
        setNumChars(radius);
    }

    @Override
    protected void updateDiffReport() {
        String unsaved = DiffToolUtils.intlString("unsavedChanges.side");
        try {
            java.util.List<String> disk = TextFileComparison.readLines(new File(fFileOnDisk));
            // Split the same way readLines splits, so a CRLF buffer and an LF file do not differ
            // on line endings alone.
            java.util.List<String> buffer = Arrays.asList(fBufferText.split("\r?\n", -1));
            showHTML(fBufferOnLeft ? TextFileComparison.compareTexts(buffer, disk, unsaved, fFileOnDisk, getNumChars())
                    : TextFileComparison.compareTexts(disk, buffer, fFileOnDisk, unsaved, getNumChars()));
        } catch (IOException e) {
            // Any read failure is reported as the file being missing, naming the path.
            showText(MessageFormat.format(DiffToolUtils.intlString("message.FileMissing"), fFileOnDisk));
        }
    }

    @Override
    public String getTitle() {
        return MessageFormat.format(DiffToolUtils.intlString("unsavedChanges.title"), fFileOnDisk);
    }

    @Override
    public String getShortTitle() {
        // The short title uses only the file's name, where the full title uses the whole path.
        return MessageFormat.format(DiffToolUtils.intlString("unsavedChanges.title"), DiffToolUtils.getFileName(fFileOnDisk));
    }

    @Override
    protected void swapLeftToRight() {
        fBufferOnLeft = !fBufferOnLeft;
    }
}
