/*
 * Periodically asks the file system cache to recheck every directory DocumentNotifier actively
 * listens to, as long as the auto-refresh preference is on. The static initializer subscribes to
 * the on/off and interval preferences, and each change rebuilds the timer. A one-permit semaphore
 * keeps refresh rounds from overlapping.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.mde.explorer.ExplorerPrefs;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefreshDaemon
{
    private static Timer sTimer;
    private static Semaphore sRunLock;
    
    private RefreshDaemon() {
    }
    
    /**
     * Does nothing itself, but calling it forces class initialization, which runs the static block
     * that starts the timer.
     */
    public static void init() {
    }
    
    /**
     * Cancels any running timer and starts a new one only if auto-refresh is on. Both the delay
     * and the period come from the interval preference in seconds, so 5 gives 5000 ms.
     */
    private static void initializeTimer() {
        if (com.mathworks.mde.explorer.control.RefreshDaemon.sTimer != null) {
            com.mathworks.mde.explorer.control.RefreshDaemon.sTimer.cancel();
            com.mathworks.mde.explorer.control.RefreshDaemon.sTimer = null;
        }
        if (ExplorerPrefs.AUTO_REFRESH.getBoolean()) {
            com.mathworks.mde.explorer.control.RefreshDaemon.sTimer = new Timer();
            com.mathworks.mde.explorer.control.RefreshDaemon.sTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // A tick that finds the previous round still running is skipped rather than
                    // queued.
                    if (com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock.tryAcquire()) {
                        // A fresh set, so it is not changed while the refresh runs.
                        final Set<File> dirs = DocumentNotifier.getActivelyListenedDirectories();
                        // With no directories no callback will arrive to release the permit, so it
                        // is released here.
                        if (dirs.isEmpty()) {
                            com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock.release();
                        }
                        // Counts the outstanding contentsChanged callbacks; whichever finishes
                        // last releases the permit.
                        final AtomicInteger remaining = new AtomicInteger(dirs.size());
                        for (final File dir : dirs) {
                            DocumentManager.getFileSystemCache().contentsChanged(dir, DocumentNotifier.getListenedFileSet(dir), new Runnable() {
                                public void run() {
                                    if (remaining.decrementAndGet() == 0) {
                                        com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock.release();
                                    }
                                }
                            });
                        }
                    }
                }
            }, ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt() * 1000, ExplorerPrefs.AUTO_REFRESH_INTERVAL.getInt() * 1000);
        }
    }
    
    static {
        final ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent) {
                initializeTimer();
            }
        };
        ExplorerPrefs.AUTO_REFRESH_INTERVAL.addChangeListener(changeListener);
        ExplorerPrefs.AUTO_REFRESH.addChangeListener(changeListener);
        // The semaphore must exist before initializeTimer schedules tasks that acquire it.
        com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock = new Semaphore(1);
        initializeTimer();
    }
}
