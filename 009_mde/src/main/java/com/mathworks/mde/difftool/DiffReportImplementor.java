/*
 * Declares the requests the engine can make: compare unsaved buffers, files, folders or file
 * sources, show an HTML report, and register per-format comparison handlers. Unregistering a
 * handler returns the removed FileTypeComparison.
 */
package com.mathworks.mde.difftool;

/**
 * The comparison tool as the engine's comparison commands call it.
 */
public interface DiffReportImplementor {
    void showUnsavedChangesDiff(String fileOnDisk, String bufferText, int radius);

    void showFileDiff(String left, String right, int radius);

    void showFileDiff(String left, String right);

    void showDirectoryDiff(String left, String right);

    void showFileSourceDiff(FileSource left, FileSource right);

    void showHTMLReport(String html, String title);

    void registerFileTypeHandler(FileTypeComparison ftc);

    FileTypeComparison unregisterFileTypeHandler(String nameOfFormat);

    FileTypeComparison unregisterDataTypeHandler(String nameOfFormat);
}
