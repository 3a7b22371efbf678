// Stand-in for the maker's utility library FileSystemUtils: the notifier that tells its listeners of the
// changes to files that the program makes and reports to it.
package com.mathworks.util;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileSystemUtils {
    private static final Notifier sNotifier = new Notifier();

    private FileSystemUtils() {
    }

    public static Notifier getFileSystemNotifier() {
        return sNotifier;
    }

    /** Keeps the listeners, and tells them of each change reported to it. */
    public static class Notifier {
        private final List<FileSystemListener> fListeners = new CopyOnWriteArrayList<FileSystemListener>();

        public void addFileSystemListener(FileSystemListener listener) {
            fListeners.add(listener);
        }

        public void removeFileSystemListener(FileSystemListener listener) {
            fListeners.remove(listener);
        }

        public void fileChanged(File file) {
            for (FileSystemListener l : fListeners) {
                l.fileChanged(file);
            }
        }
    }
}
