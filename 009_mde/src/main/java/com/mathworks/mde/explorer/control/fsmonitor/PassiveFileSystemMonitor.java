package com.mathworks.mde.explorer.control.fsmonitor;

import java.io.File;
import java.util.Set;

/**
 * Listen to a set of directories and report when changes happen to
 * one or more of the files inside.
 */
public interface PassiveFileSystemMonitor
{
    /**
     * Listen to changes happening to a directory.
     * @param f The directory to listen to.
     * @return <code>true</code> if the directory is monitored or this monitor is already
     *         listening to the directory. <code>false</code> if there is an error.
     */
    boolean listen(File f);
    
    /**
     * Remove a directory from the set of directories being monitored.
     * @param f The directory to stop listening to.
     */
    void stopListening(File f);
    
    /**
     * Get the set of directories we are listening to.
     * @return A copy of the listened directory set.
     */
    Set<File> getListenedDirectories();
}
