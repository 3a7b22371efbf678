// Stand-in for the maker's file-browser library: entries as the engine can reach them. Entries here are files
// of the local disk, which the engine reaches as they are.
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.IOException;

public final class MLFileSystemUtils {
    private MLFileSystemUtils() {
    }

    public static FileSystemEntry getMatlabAccessibleEntry(FileSystemEntry entry) throws IOException {
        if (!entry.getLocation().toFile().exists()) {
            throw new IOException("No such file: " + entry.getLocation());
        }
        return entry;
    }
}
