// Stand-in for the maker's native helper library (file stat, folder listing, the operating
// system's change notices, and native windows, of which there are none here). Stat and listing
// use java.io; the change notices are made by polling each watched folder, so a change is
// reported within about half a second.
package com.mathworks.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeJava {
    private NativeJava() {
    }

    /** The stat of one file; only size, modification time (seconds) and the folder flag are kept. */
    public static final class StatEntry {
        public final long st_size;
        public final long st_mtime;
        public final boolean s_isdir;

        public StatEntry(long dev, long ino, long mode, long nlink, long uid, long gid, long rdev,
                         long size, long atime, long mtime, long ctime, boolean isDir) {
            st_size = size;
            st_mtime = mtime;
            s_isdir = isDir;
        }
    }

    public static StatEntry getStat(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return new StatEntry(0, 0, 0, 0, 0, 0, 0, file.length(), 0, file.lastModified() / 1000L, 0, file.isDirectory());
    }

    public static boolean listFiles(String folder, Map<String, StatEntry> output) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            output.put(file.getName(), getStat(file.getPath()));
        }
        return true;
    }

    /** Changes a file's permissions as chmod's short form does: "w" makes it writable. */
    public static void changeFileAttribute(String path, String attribute) {
        if (attribute.equals("w")) {
            new File(path).setWritable(true);
        }
    }

    public static String getNormalizedWindowsPath(File file) {
        return file.getAbsolutePath();
    }

    /** Whether this process may write into the file or folder. */
    public static boolean canWrite(File file) {
        return file.canWrite();
    }

    public static long getLastModification(File file) {
        return file.lastModified();
    }

    /** One change in a watched folder, in the form of the kernel's notices (event 2 modify, 256 create, 512 delete). */
    public static final class LinuxDirectoryChange {
        private final long fWatchHandle;
        private final String fFileName;
        private final int fEvent;

        LinuxDirectoryChange(long watchHandle, String fileName, int event) {
            fWatchHandle = watchHandle;
            fFileName = fileName;
            fEvent = event;
        }

        public long getWatchHandle() {
            return fWatchHandle;
        }

        public String getFileName() {
            return fFileName;
        }

        public int getEvent() {
            return fEvent;
        }

        public int getCookie() {
            return 0;
        }
    }

    /** One change in a watched folder on Windows; no such notices are made on this machine. */
    public static final class WindowsDirectoryChange {
        public String getFileName() {
            return null;
        }

        public int getAction() {
            return 0;
        }
    }

    private static final Map<Long, File> sWatches = new HashMap<Long, File>();
    private static final Map<Long, Map<String, Long>> sSnapshots = new HashMap<Long, Map<String, Long>>();
    private static long sNextHandle = 1;

    public static synchronized long createChangeMonitor(String folder, int mask) {
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            return 0;
        }
        long handle = sNextHandle++;
        sWatches.put(handle, dir);
        sSnapshots.put(handle, snapshot(dir));
        return handle;
    }

    public static synchronized void deleteChangeMonitor(long handle) {
        sWatches.remove(handle);
        sSnapshots.remove(handle);
    }

    /** Waits until a watched folder changes and hands each change to the receiver. */
    public static boolean readLinuxChanges(AsyncReceiver<LinuxDirectoryChange> receiver) {
        while (true) {
            List<LinuxDirectoryChange> changes = new ArrayList<LinuxDirectoryChange>();
            synchronized (NativeJava.class) {
                if (sWatches.isEmpty()) {
                    return true;
                }
                for (Map.Entry<Long, File> watch : sWatches.entrySet()) {
                    Map<String, Long> before = sSnapshots.get(watch.getKey());
                    Map<String, Long> now = snapshot(watch.getValue());
                    for (Map.Entry<String, Long> entry : now.entrySet()) {
                        Long old = before.get(entry.getKey());
                        if (old == null) {
                            changes.add(new LinuxDirectoryChange(watch.getKey(), entry.getKey(), 256));
                        } else if (!old.equals(entry.getValue())) {
                            changes.add(new LinuxDirectoryChange(watch.getKey(), entry.getKey(), 2));
                        }
                    }
                    for (String name : before.keySet()) {
                        if (!now.containsKey(name)) {
                            changes.add(new LinuxDirectoryChange(watch.getKey(), name, 512));
                        }
                    }
                    sSnapshots.put(watch.getKey(), now);
                }
            }
            if (!changes.isEmpty()) {
                for (LinuxDirectoryChange change : changes) {
                    if (!receiver.receive(change)) {
                        break;
                    }
                }
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static boolean readWindowsChanges(long handle, AsyncReceiver<WindowsDirectoryChange> receiver) {
        return false;
    }

    /** Native windows (by handle) belong to the engine's Windows figures and models; there are none here. */
    public static void setMinimized(long window, boolean minimized) {
    }

    public static void setfocus(long window) {
    }

    public static String getWindowTitle(long window) {
        return "";
    }

    /** Destroys a native window: there is none of that handle, so nothing is left to destroy (0). */
    public static int destroywindow(long window) {
        return 0;
    }

    /** The reader that Windows' registry names for PDF files; this stand-in has no registry and knows none. */
    public static String getAcrobatPath() {
        return null;
    }

    private static Map<String, Long> snapshot(File dir) {
        Map<String, Long> result = new HashMap<String, Long>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                result.put(file.getName(), file.lastModified() * 31 + file.length());
            }
        }
        return result;
    }
}
