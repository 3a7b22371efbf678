// Stand-in for the maker's file-browser API: the watched listing of a folder, which tells its
// listeners what was added, removed or modified in it.
package com.mathworks.matlab.api.explorer;

public interface FileList {
    void addChangeListener(FileListListener listener);

    void removeChangeListener(FileListListener listener);

    /** Stops watching the folder. */
    void close();
}
