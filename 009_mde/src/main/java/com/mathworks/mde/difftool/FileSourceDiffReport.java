/*
 * A DiffReport for two file-list entries. On each update it asks the report group for the file
 * kind both names share, has that kind compare the entries' readable locations, and receives the
 * result as this report's listener. Swapping exchanges the two entries, so the next update
 * compares them the other way round.
 */
package com.mathworks.mde.difftool;

import java.text.MessageFormat;

/**
 * Two entries of file lists (a folder's file, an archive's entry) compared by the kind of file
 * they share.
 */
class FileSourceDiffReport extends DiffReport implements FileComparisonListener {
    private FileSource fLeft;
    private FileSource fRight;
    /**
     * Holds whatever the handler stores, and the same value is returned for every key.
     */
    private Object fComparisonData;

    FileSourceDiffReport(FileSource left, FileSource right) {
        super("fileSourceDiffReport");
        fLeft = left;
        fRight = right;
    }

    @Override
    protected void updateDiffReport() {
        FileTypeComparison handler = DiffReportGroup.getInstance().findCommonFileHandler(fLeft.getName(), fRight.getName());
        // The finally block hands both locations back even when the comparison throws.
        try {
            handler.compareFiles(fLeft.getReadableLocation(), fRight.getReadableLocation(), this);
        } finally {
            fLeft.releaseReadableLocation();
            fRight.releaseReadableLocation();
        }
    }

    @Override
    public String getTitle() {
        return MessageFormat.format(DiffToolUtils.intlString("container.diffName"), fLeft.getName(), fRight.getName());
    }

    @Override
    public String getShortTitle() {
        // The short title is the same as the full one; both are built from the two entry names.
        return getTitle();
    }

    @Override
    protected void swapLeftToRight() {
        FileSource left = fLeft;
        fLeft = fRight;
        fRight = left;
    }

    public void setComparisonData(Object data) {
        fComparisonData = data;
    }

    public Object getComparisonData(Object key) {
        return fComparisonData;
    }
}
