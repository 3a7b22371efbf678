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
import java.util.TreeMap;
import java.util.Vector;

/**
 * To lower the number of JNI calls made to the kernel, this class allows only
 * one native thread to wait on all inotify notification file handles.
 */
final class LinuxFileSystemMonitor implements PassiveFileSystemMonitor
{
    /**
     * Both maps hold the same Watch objects and change only together, under this object's lock.
     * One is keyed by directory for listen and stopListening, the other by native handle for
     * incoming events.
     */
    private final Map<File, Watch>      fWatchesByDirectory;
    private final Map<Long, Watch>      fWatchesByHandle;
    private final FileSystemListener    fListener;
    /**
     * This is non-null while the reader thread runs. The thread clears it when it exits, so a
     * later listen starts a new one.
     */
    private Thread                      fThread;
    
    LinuxFileSystemMonitor(FileSystemListener listener)
    {
        fListener = listener;
        fWatchesByDirectory = new HashMap<File, Watch>();
        fWatchesByHandle = new HashMap<Long, Watch>();
    }
    
    /**
     * Keys are the File as passed in, so one directory named by two different paths gets two
     * watches. A native handle of 0 means the watch could not be created.
     */
    public synchronized boolean listen(File f)
    {
        // Ignore guaranteed failures.
        if (!f.exists())
            return false;
        
        // Can't listen to the same directory twice.
        Watch w = fWatchesByDirectory.get(f);
        if (w != null)
            return true;
        
        // Create a JNI monitor for the new directory (inotify event mask).
        long h = NativeJava.createChangeMonitor(f.getAbsolutePath(), 1998);
        if (h == 0)
            return false;
        
        // Let future lookups find this monitor.
        w = new Watch(h, f);
        fWatchesByDirectory.put(f, w);
        fWatchesByHandle.put(h, w);
        
        // Start the reading thread if it is not running.
        startIfNecessary();
        
        return true;
    }
    
    /**
     * The keys are copied first because stopListening removes entries from the map being walked.
     */
    private synchronized void clear()
    {
        Set<File> keys = new HashSet<File>(fWatchesByDirectory.keySet());
        for (File k : keys)
            stopListening(k);
    }
    
    private synchronized void startIfNecessary()
    {
        if (fThread == null)
        {
            fThread = new Thread()
            {
                public void run()
                {
                    // Keep a single JNI thread running to monitor all changes.
                    while (true)
                    {
                        synchronized(LinuxFileSystemMonitor.this)
                        {
                            // With no watches left the thread ends. A later listen starts a fresh
                            // one through startIfNecessary.
                            if (fWatchesByHandle.size() == 0)
                            {
                                fThread = null;
                                break;
                            }
                        }
                    
                        // Block until one or more changes happen.
                        final List<NativeJava.LinuxDirectoryChange> changes = new Vector<NativeJava.LinuxDirectoryChange>();
                        // This blocks outside the lock, so listen and stopListening can run while
                        // it waits. All changes of one read are collected before any is reported.
                        if (!NativeJava.readLinuxChanges(new AsyncReceiver<NativeJava.LinuxDirectoryChange>()
                            {
                                public boolean receive(NativeJava.LinuxDirectoryChange change)
                                {
                                    changes.add(change);
                                    return true;
                                }
                            }))
                        {
                            // Reading failed; drop all watches and end the thread.
                            synchronized (LinuxFileSystemMonitor.this)
                            {
                                clear();
                                fThread = null;
                            }
                            break;
                        }
                        
                        // Hold on to files during a move in case the event contains only half the data.
                        Map<Integer, File[]> moves = new TreeMap<Integer, File[]>();
                        
                        // Report the changes to the listener.
                        for (NativeJava.LinuxDirectoryChange change : changes)
                        {
                            File changedFile;
                            // The lock is held only for the lookup. Listener calls below run
                            // without it, so other threads calling listen or stopListening are not
                            // held up by them.
                            synchronized (LinuxFileSystemMonitor.this)
                            {
                                // Make sure we haven't lost this file before reporting it.
                                Watch w = fWatchesByHandle.get(change.getWatchHandle());
                                // A watch removed after the read started has no entry, and its
                                // events are dropped.
                                if (w == null)
                                    continue;
                                if (change.getFileName() == null)
                                    changedFile = w.getDirectory();
                                else
                                    changedFile = new File(w.getDirectory(), change.getFileName());
                            }
                            
                            switch (change.getEvent())
                            {
                            case 2:    // modify
                            case 4:    // attributes
                            case 8:    // close after write
                                fListener.filesChanged(new Vector<File>(), new Vector<File>(), Arrays.asList(changedFile));
                                break;
                            // The moves map is rebuilt for every read, so a move is reported only
                            // when both halves arrive in the same batch. A lone half is never
                            // reported.
                            case 64:   // moved from
                            case 128:  // moved to
                                // Merge from and to events.
                                File[] files = moves.get(change.getCookie());
                                if (files == null)
                                {
                                    files = new File[] { null, null };
                                    moves.put(change.getCookie(), files);
                                }
                                // Slot 0 holds the moved-from file and slot 1 the moved-to file.
                                // The cookie ties the two halves together.
                                files[change.getEvent() == 64 ? 0 : 1] = changedFile;
                                if (files[0] != null && files[1] != null)
                                    fListener.fileMoved(files[0], files[1]);
                                break;
                            case 256:  // create
                                fListener.filesChanged(Arrays.asList(changedFile), new Vector<File>(), new Vector<File>());
                                break;
                            case 512:  // delete
                            case 1024: // delete of the watched directory
                                fListener.filesChanged(new Vector<File>(), Arrays.asList(changedFile), new Vector<File>());
                                break;
                            default:
                                // We've encountered an error and should stop listening to the directory.
                                stopListening(change.getFileName() == null ? changedFile : changedFile.getParentFile());
                                break;
                            }
                        }
                    }
                }
            };
            fThread.start();
        }
    }
    
    public synchronized void stopListening(File f)
    {
        // Ceasing to listen is easy, just end the monitor.
        Watch w = fWatchesByDirectory.remove(f);
        // Removing from both maps together keeps them in step.
        if (w != null)
        {
            NativeJava.deleteChangeMonitor(w.getHandle());
            fWatchesByHandle.remove(w.getHandle());
        }
    }
    
    public synchronized Set<File> getListenedDirectories()
    {
        // This returns a copy, so callers can iterate it while watches are added or removed.
        return new HashSet<File>(fWatchesByDirectory.keySet());
    }
    
    private static class Watch
    {
        private final long  fHandle;
        private final File  fDirectory;
        
        Watch(long h, File f)
        {
            fDirectory = f;
            fHandle = h;
        }
        
        public long getHandle()
        {
            return fHandle;
        }
        
        public File getDirectory()
        {
            return fDirectory;
        }
    }
}
