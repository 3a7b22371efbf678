package com.mathworks.mde.difftool;

import java.util.Date;

/**
 * One entry of a file list: a file or a folder, wherever it is kept.
 */
public interface FileSource {
    String getName();

    long getSize();

    Date getLastModifiedDate();

    boolean isDirectory();

    /** The folder's entries, or null for a file. */
    FileListSource getDirectoryContents();

    /** A path on this machine where the content can be read; release it when done. */
    String getReadableLocation();

    void releaseReadableLocation();

    boolean isSameName(FileSource other);

    boolean isSameName(String otherName);
}
