// Stand-in for the maker's file-browser API: told of the changes in a watched folder listing.
package com.mathworks.matlab.api.explorer;

import java.util.List;

public interface FileListListener {
    void changed(FileList list, List<FileSystemEntry> added, List<FileSystemEntry> removed,
                 List<FileSystemEntry> modified, Boolean refresh);
}
