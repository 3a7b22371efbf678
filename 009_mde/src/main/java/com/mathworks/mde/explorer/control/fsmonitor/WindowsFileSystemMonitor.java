package com.mathworks.mde.explorer.control.fsmonitor;

import com.mathworks.mde.explorer.control.FileSystemListener;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Each watched directory gets its own Monitor thread, which blocks on that directory's native
 * handle.
 */
final class WindowsFileSystemMonitor implements PassiveFileSystemMonitor
{
    private final Map<File, Monitor>    fMonitors;
    private FileSystemListener          fListener;
    
    WindowsFileSystemMonitor(FileSystemListener listener)
    {
        fListener = listener;
        fMonitors = new HashMap<File, Monitor>();
    }
    
    public synchronized boolean listen(File f)
    {
        // Ignore guaranteed failures.
        if (!f.exists())
            return false;
        
        // Can't listen to the same directory twice.
        Monitor m = fMonitors.get(f);
        if (m != null)
            return true;
        
        // Create a JNI monitor for the new directory (change notification filter).
        long h = NativeJava.createChangeMonitor(f.getAbsolutePath(), 95);
        if (h == 0)
            return false;
        
        // Let future lookups find this monitor.
        m = new Monitor(h, f);
        fMonitors.put(f, m);
        
        // Start the thread that waits for changes in this directory.
        m.start();
        
        return true;
    }
    
    public synchronized void stopListening(File f)
    {
        // Ceasing to listen is easy, just end the monitor.
        Monitor m = fMonitors.remove(f);
        if (m != null)
            m.kill();
    }
    
    public synchronized Set<File> getListenedDirectories()
    {
        return new HashSet<File>(fMonitors.keySet());
    }
    
    private class Monitor extends Thread
    {
        private final long      fHandle;
        private final File      fDirectory;
        private volatile boolean fDead;
        
        Monitor(long h, File f)
        {
            fDirectory = f;
            fHandle = h;
            // As a daemon thread, a blocked monitor does not keep the JVM alive.
            setDaemon(true);
        }
        
        public File getDirectory()
        {
            return fDirectory;
        }
        
        /**
         * Deleting the handle ends the blocking read, and fDead then makes run leave its loop.
         * This is called from stopListening, under the outer object's lock.
         */
        public void kill()
        {
            fDead = true;
            NativeJava.deleteChangeMonitor(fHandle);
        }
        
        public void run()
        {
            // Wait for changes and update the passive file monitor
            // with detected changes.
            while (!fDead)
            {
                final List<NativeJava.WindowsDirectoryChange> changes = new Vector<NativeJava.WindowsDirectoryChange>();
                boolean readSuccess = NativeJava.readWindowsChanges(fHandle, new AsyncReceiver<NativeJava.WindowsDirectoryChange>()
                    {
                        // Returning false once killed tells the native read to stop delivering and
                        // return.
                        public boolean receive(NativeJava.WindowsDirectoryChange change)
                        {
                            changes.add(change);
                            
                            // Tell the JNI call we are waiting on to exit as soon as possible.
                            return !fDead;
                        }
                    });
                
                // If we're dead, this is just a cancel, not an error.
                if (fDead)
                    continue;
                
                // There was an error we weren't aware of, stop listening.
                if (!readSuccess)
                {
                    // stopListening calls kill, so the continue reaches the loop test with fDead
                    // set and the thread ends.
                    stopListening(fDirectory);
                    continue;
                }
                
                // Hold the halves of a rename until both have been seen.
                File movedFrom = null, movedTo = null;
                
                // Report each change to the file system listener and watch for events
                // that mean the monitor needs to die.
                for (NativeJava.WindowsDirectoryChange change : changes)
                {
                    // A stopListening triggered by an earlier event in this batch ends reporting
                    // at once.
                    if (fDead)
                        break;
                    
                    // File names are taken relative to the watched directory.
                    File changedFile = new File(fDirectory, change.getFileName());
                    switch (change.getAction())
                    {
                    case 1: // added
                        fListener.filesChanged(Arrays.asList(changedFile), new Vector<File>(), new Vector<File>());
                        break;
                    case 2: // removed
                        fListener.filesChanged(new Vector<File>(), Arrays.asList(changedFile), new Vector<File>());
                        break;
                    case 3: // modified
                        fListener.filesChanged(new Vector<File>(), new Vector<File>(), Arrays.asList(changedFile));
                        break;
                    // A second old name before any new name cannot be paired, so the directory
                    // stops being watched. The new-name case below follows the same rule.
                    case 4: // renamed, old name
                        if (movedFrom == null)
                            movedFrom = changedFile;
                        else
                            stopListening(fDirectory);
                        break;
                    case 5: // renamed, new name
                        if (movedTo == null)
                            movedTo = changedFile;
                        else
                            stopListening(fDirectory);
                        break;
                    default:
                        // Any other event means our listener is invalid, remove the monitor.
                        stopListening(fDirectory);
                        break;
                    }
                    
                    // A move requires a source and target, we convert this into a single
                    // event and report that.
                    if (movedFrom != null && movedTo != null)
                    {
                        fListener.fileMoved(movedFrom, movedTo);
                        // Both halves are reset so the next rename in the same batch pairs afresh.
                        movedFrom = movedTo = null;
                    }
                }
                
                // Leaked an event for a move, remove the monitor.
                if (movedTo != null || movedFrom != null)
                {
                    // A rename half left at the end of a batch is not carried into the next read,
                    // so the monitor stops instead.
                    stopListening(fDirectory);
                    break;
                }
            }
        }
    }
}
