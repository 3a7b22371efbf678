// Stand-in for the maker's services library FileListener: told what happens to the editor's files.
package com.mathworks.services;

public interface FileListener extends java.util.EventListener {
    void fileOpened(FileEvent e);

    void fileChanged(FileEvent e);

    void fileSaved(FileEvent e);

    void fileRenamed(FileEvent e);

    void fileClosed(FileEvent e);

    void fileDeleted(FileEvent e);
}
