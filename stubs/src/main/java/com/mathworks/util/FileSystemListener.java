// Stand-in for the maker's utility library FileSystemListener: told when a file is created, changed, moved
// or deleted.
package com.mathworks.util;

import java.io.File;

public interface FileSystemListener {
    void fileCreated(File file);

    void fileChanged(File file);

    void fileMoved(File from, File to);

    void fileDeleted(File file);
}
