// Stand-in for the maker's utility library FileSystemAdapter: a file system listener that does nothing until
// a subclass says what.
package com.mathworks.util;

import java.io.File;

public class FileSystemAdapter implements FileSystemListener {
    public void fileCreated(File file) {
    }

    public void fileChanged(File file) {
    }

    public void fileMoved(File from, File to) {
    }

    public void fileDeleted(File file) {
    }
}
