/*
 * Watches the parent directory of each file in the editor's file set and reports every added,
 * removed or modified entry in those directories to the editor as a file change. The constructor
 * registers a property listener on the file set and builds the first set of directory lists. Any
 * property change then rebuilds them by comparing the directories still needed against the map of
 * open lists. dispose detaches from the file set and closes all lists. updateLists and dispose
 * both synchronize on this object because both change the shared map.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileListListener;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FileChangeNotifier {
    private final FileSetEditor fEditor;
    /**
     * One open directory listing per watched parent directory, keyed by its location; this class
     * owns each list and closes it when it is dropped or on dispose.
     */
    private final Map<FileLocation,FileList> fLists;
    private final FileListListener fListener;
    private final PropertyChangeListener fPropertyChangeListener;

    FileChangeNotifier(final FileSetEditor editor) {
        fEditor = editor;
        fLists = new HashMap<>();
        // A single listener is shared by all lists. All three kinds of change are handled the same
        // way, one fileChanged call per entry, and the refresh flag is not read.
        fListener = new FileListListener() {
            @Override
            public void changed(final FileList list,
                                final List<FileSystemEntry> added,
                                final List<FileSystemEntry> removed,
                                final List<FileSystemEntry> modified,
                                final Boolean refresh) {
                for (FileSystemEntry entry : added) {
                    fEditor.fileChanged(entry.getLocation().toFile());
                }
                for (FileSystemEntry entry : removed) {
                    fEditor.fileChanged(entry.getLocation().toFile());
                }
                for (FileSystemEntry entry : modified) {
                    fEditor.fileChanged(entry.getLocation().toFile());
                }
            }
        };
        fPropertyChangeListener = new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent evt) {
                updateLists();
            }
        };
        
        // The listener is registered in the constructor, so any later change to the file set
        // rebuilds the directory lists.
        fEditor.getFileSet().addPropertyChangeListener(fPropertyChangeListener);
        updateLists();
    }

    public synchronized void dispose() {
        fEditor.getFileSet().removePropertyChangeListener(fPropertyChangeListener);
        for (final FileList list : fLists.values()) {
            list.removeChangeListener(fListener);
            list.close();
        }
        fLists.clear();
    }
    
    private synchronized void updateLists() {
        // Step 1: Find all directories that the current source file set is interested in.
        final Set<FileLocation> needed = new HashSet<>();
        for (final File source : fEditor.getFileSet().getFiles()) {
            // A file with no parent directory, such as a bare relative name, has nothing to watch
            // and is skipped.
            if (source.getParentFile() != null) {
                needed.add(new FileLocation(source.getParentFile()));
            }
        }
        
        // Step 2: Remove lists monitoring directories that are no longer of interest.
        for (final Iterator<Map.Entry<FileLocation,FileList>> iter = fLists.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry<FileLocation,FileList> entry = iter.next();
            if (!needed.contains(entry.getKey())) {
                // Removing through the iterator keeps the loop valid while the map shrinks; the
                // list is then detached and closed so it no longer feeds this notifier.
                iter.remove();
                entry.getValue().removeChangeListener(fListener);
                entry.getValue().close();
            }
        }
        
        // Step 3: Add lists for monitoring any newly introduced directories.
        for (final FileLocation loc : needed) {
            // Directories already in the map keep their existing list, so two files in the same
            // folder share one list and one listener registration.
            if (!fLists.containsKey(loc)) {
                final FileList list = FileSystemUtils.getNonStrictList(RealFileSystem.getInstance(), loc);
                list.addChangeListener(fListener);
                fLists.put(loc, list);
            }
        }
    }
}
