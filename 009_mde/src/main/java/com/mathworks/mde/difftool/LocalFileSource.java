/*
 * A FileSource backed by java.io.File. Size, time and kind are read from the file system on each
 * call, while the name is the one given at construction, not the file's own name. Its readable
 * location is the file's absolute path, so there is nothing to release.
 */
package com.mathworks.mde.difftool;

import java.io.File;
import java.util.Date;

/**
 * A file or folder on this machine, listed under the given name.
 */
public class LocalFileSource implements FileSource {
    private final File fFile;
    private final String fName;

    public LocalFileSource(File file, String name) {
        fFile = file;
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public long getSize() {
        return fFile.length();
    }

    public Date getLastModifiedDate() {
        // lastModified gives 0 for a missing file, which becomes the epoch date.
        return new Date(fFile.lastModified());
    }

    public boolean isDirectory() {
        return fFile.isDirectory();
    }

    public FileListSource getDirectoryContents() {
        // A new folder listing is created on each call.
        return isDirectory() ? new DirectoryListSource(fFile) : null;
    }

    public String getReadableLocation() {
        return fFile.getAbsolutePath();
    }

    public void releaseReadableLocation() {
        // The file itself is read: nothing to release.
    }

    public boolean isSameName(FileSource other) {
        return isSameName(other.getName());
    }

    public boolean isSameName(String otherName) {
        // Names are compared exactly, including case.
        return fName.equals(otherName);
    }

    @Override
    public String toString() {
        return "LocalFileSource: " + fFile.getAbsolutePath();
    }
}
