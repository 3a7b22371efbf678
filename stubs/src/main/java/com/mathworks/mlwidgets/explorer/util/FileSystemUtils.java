// Stand-in for the maker's file-browser library: file icons from the look and feel, and folder
// listings watched with the JDK's watch service.
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileListListener;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public final class FileSystemUtils {
    private FileSystemUtils() {
    }

    /** The system icon of the file, or the look and feel's file icon when it does not exist. */
    public static Icon getIconEvenIfNonExistent(RealFileSystem fileSystem, FileLocation location,
                                                ExplorerExtensionRegistry registry) {
        final File file = location.toFile();
        return file.exists() ? FileSystemView.getFileSystemView().getSystemIcon(file) : UIManager.getIcon("FileView.fileIcon");
    }

    /**
     * The watched listing of the folder; while the folder does not exist it is watched from the nearest folder above
     * it that does, and once it appears, what it holds is reported as added. A folder that cannot be watched reports
     * nothing.
     */
    public static FileList getNonStrictList(RealFileSystem fileSystem, FileLocation folder) {
        return new WatchedFolder(folder.toFile().toPath());
    }

    private static final class WatchedFolder implements FileList {
        private final List<FileListListener> fListeners = new CopyOnWriteArrayList<FileListListener>();
        private WatchService fWatcher;

        WatchedFolder(final Path folder) {
            try {
                fWatcher = folder.getFileSystem().newWatchService();
                register(folder);
            } catch (IOException e) {
                close();
                return;
            }
            final Thread thread = new Thread(() -> watch(folder), "folder watcher " + folder);
            thread.setDaemon(true);
            thread.start();
        }

        /** Watches the folder, or while it does not exist the nearest folder above it; true where it is the folder. */
        private boolean register(Path folder) throws IOException {
            Path watched = folder;
            while (!Files.isDirectory(watched) && watched.getParent() != null) {
                watched = watched.getParent();
            }
            watched.register(fWatcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                             StandardWatchEventKinds.ENTRY_MODIFY);
            return watched.equals(folder);
        }

        private void watch(Path folder) {
            try {
                while (true) {
                    final WatchKey key = fWatcher.take();
                    final List<FileSystemEntry> added = new ArrayList<FileSystemEntry>();
                    final List<FileSystemEntry> removed = new ArrayList<FileSystemEntry>();
                    final List<FileSystemEntry> modified = new ArrayList<FileSystemEntry>();
                    final boolean above = !key.watchable().equals(folder);
                    if (above) {
                        key.pollEvents();
                        key.cancel();
                        if (register(folder)) {
                            try (Stream<Path> entries = Files.list(folder)) {
                                entries.forEach(p -> added.add(() -> new FileLocation(p.toFile())));
                            }
                        }
                    }
                    for (WatchEvent<?> event : above ? Collections.<WatchEvent<?>>emptyList() : key.pollEvents()) {
                        if (event.context() instanceof Path) {
                            final FileLocation location = new FileLocation(folder.resolve((Path) event.context()).toFile());
                            final FileSystemEntry entry = () -> location;
                            (event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? added
                                : event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? removed : modified).add(entry);
                        }
                    }
                    for (FileListListener listener : fListeners) {
                        listener.changed(this, Collections.unmodifiableList(added), Collections.unmodifiableList(removed),
                                         Collections.unmodifiableList(modified), Boolean.FALSE);
                    }
                    if (!above && !key.reset()) {
                        register(folder);
                    }
                }
            } catch (InterruptedException | ClosedWatchServiceException | IOException e) {
                return;
            }
        }

        public void addChangeListener(FileListListener listener) {
            fListeners.add(listener);
        }

        public void removeChangeListener(FileListListener listener) {
            fListeners.remove(listener);
        }

        public void close() {
            try {
                if (fWatcher != null) {
                    fWatcher.close();
                }
            } catch (IOException e) {
                fWatcher = null;
            }
        }
    }
}
