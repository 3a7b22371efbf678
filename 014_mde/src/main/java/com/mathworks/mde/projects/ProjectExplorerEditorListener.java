/*
 * Listens for editor file events. When a file is saved, renamed or deleted and its parent folder
 * is in the project's file set, it reloads the file in each supplied cache and refreshes the
 * Project Explorer. Open, close and change events are ignored.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.Cache;

import java.io.File;
import java.io.IOException;

/**
 * Class for refreshing the Project Explorer model when the given project changes.
 */
class ProjectExplorerEditorListener implements FileListener {

    private final Project fProject;
    /**
     * The varargs caches passed in, such as parse-tree and lint caches, each keyed by file.
     */
    private final Cache<File,?>[] fCaches;

    public ProjectExplorerEditorListener(Project project, Cache<File,?>... cache) {
        fProject = project;
        fCaches = cache;
    }

    public void fileOpened(FileEvent evt) {
    }

    public void fileClosed(FileEvent evt) {
    }

    public void fileChanged(FileEvent evt) {
    }

    public void fileSaved(FileEvent evt) {
        refreshIfNecessary(evt);
    }

    public void fileRenamed(FileEvent evt) {
        refreshIfNecessary(evt);
    }

    public void fileDeleted(FileEvent evt) {
        refreshIfNecessary(evt);
    }

    private void refreshIfNecessary(FileEvent evt) {
        File file = new File(evt.getFilename());
        // Only files whose direct parent folder is among the project's files trigger a reload.
        if (fProject.getFiles().contains(file.getParentFile())) {
            for(Cache cache : fCaches) {
                try {
                    // If reloading fails, the file's entry is flushed from that cache instead, and
                    // the remaining caches are still processed.
                    cache.reloadIfPresent(file);
                } catch (IOException e) {
                    cache.flush(file);
                }
            }
            // The explorer is refreshed once, after every cache has been updated.
            ProjectExplorer.getInstance().refresh();
        }
    }

}
