// Stand-in for the maker's file-browser API: an entry of a folder listing.
package com.mathworks.matlab.api.explorer;

public interface FileSystemEntry {
    FileLocation getLocation();

    default boolean isFolder() {
        return getLocation().toFile().isDirectory();
    }

    /** Whether the entry is a file of a file system (not one shown only, as a file the editor has not saved yet). */
    default boolean isReal() {
        return getLocation().toFile().exists();
    }
}
