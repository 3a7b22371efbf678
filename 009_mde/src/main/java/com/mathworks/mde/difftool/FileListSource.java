package com.mathworks.mde.difftool;

import java.awt.Component;
import java.util.Collection;

/**
 * A list of files to compare with another: a folder, a manifest, an archive. A list may load in
 * the background; it tells its listener once it is ready.
 */
public interface FileListSource {

    /** Told once the list has loaded or failed. */
    interface FileListListener {
        void notify(FileListSource source);
    }

    /** Told of the list the user chose by browsing or typing. */
    interface BrowseListener {
        void browseFailed(String errorMessage);

        void browseCompleted(FileListSource source);
    }

    boolean isReady();

    boolean hasError();

    void notifyWhenReady(FileListListener listener);

    String getErrorMessage();

    Collection<FileSource> getFileList();

    String getShortName();

    String getType();

    String getLocationName();

    boolean canBrowse();

    void doBrowse(Component parent, BrowseListener listener);

    boolean canAcceptUserString();

    void fromString(String userString, BrowseListener listener);
}
