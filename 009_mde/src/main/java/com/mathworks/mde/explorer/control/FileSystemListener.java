package com.mathworks.mde.explorer.control;

import java.io.File;
import java.util.List;

public interface FileSystemListener {
    /**
     * 
     * @param added
     *        files who are completely new to the system (not the result of previously existing files)
     *        i.e. new files, or files resulting from a cut, copy, or move operation.
     * @param removed
     *        files who have been deleted who previously existed in the system (not merely the result
     *        of previously existing files)  i.e. deleted files, or the files resulting from a cut, move,
     *        or rename operation.
     * @param modified
     *        files which had been previously in the system that have been modified
     */
    void filesChanged(List<File> added, List<File> removed, List<File> modified);
    
    /**
     * Equivalent to adding newFile and removing oldFile. DocumentNotifier forwards it to
     * filesChanged in exactly that form.
     */
    void fileMoved(File oldFile, File newFile);
    
    void filesDeleted(List<File> deleted);
}
