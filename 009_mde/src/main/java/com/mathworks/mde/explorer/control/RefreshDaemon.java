package com.mathworks.mde.explorer.control;

import com.mathworks.mde.explorer.ExplorerPrefs;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefreshDaemon
{
    private static Timer sTimer;
    private static Semaphore sRunLock;
    
    private RefreshDaemon() {
    }
    
    public static void init() {
    }
    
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
                    if (com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock.tryAcquire()) {
                        for (final File dir : DocumentNotifier.getActivelyListenedDirectories()) {
                            DocumentManager.getFileSystemCache().contentsChanged(dir, DocumentNotifier.getListenedFileSet(dir), new Runnable() {
                                public void run() {
                                    com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock.release();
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
        com.mathworks.mde.explorer.control.RefreshDaemon.sRunLock = new Semaphore(1);
        initializeTimer();
    }
}
