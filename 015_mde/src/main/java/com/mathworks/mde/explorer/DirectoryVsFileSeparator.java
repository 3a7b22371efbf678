/*
 * Orders file system entries so that directories come before files. Mount points are first
 * replaced by their underlying entries, so a mounted directory is judged by what it points to. Two
 * directories, or two files, compare as 0, which means this comparator only separates the two
 * groups.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;

import java.util.Comparator;

public final class DirectoryVsFileSeparator implements Comparator<FileSystemEntry>
{
    @Override
    public int compare(FileSystemEntry first, FileSystemEntry second)
    {
        // Look for mount point directories
        first = VirtualFileSystem.getUnderlyingEntryIfMountPoint(first);
        second = VirtualFileSystem.getUnderlyingEntryIfMountPoint(second);

        // Directories sort before files
        final boolean isFirstItemADir = first.isOSDirectory();
        final boolean isSecondItemADir = second.isOSDirectory();
        if (isFirstItemADir == isSecondItemADir) {
            return 0;
        } else {
            return first.isOSDirectory() ? -1 : 1;
        }
    }

}
