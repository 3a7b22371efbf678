package com.mathworks.api.explorer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * A map of files in a "flat library": a list of file paths and whether each
 * file is private.
 */
public final class FlatLibraryMap {
    // A LinkedHashMap keeps the files in the order they were added.
    private final LinkedHashMap<File, Boolean> fFiles = new LinkedHashMap<File, Boolean>();

    /**
     * Adding a path that is already present resets its private flag to false. The path keeps its
     * original position.
     */
    public void addFile(File relPath) {
        assert relPath != null;
        fFiles.put(relPath, false);
    }

    public void removeFile(File relPath) {
        assert relPath != null;
        fFiles.remove(relPath);
    }

    public List<File> getFiles() {
        return new Vector<File>(fFiles.keySet());
    }

    /**
     * This also adds the path when it is absent, so a file can enter the map without addFile.
     */
    public void setPrivate(File relPath, boolean isPrivate) {
        assert relPath != null;
        fFiles.put(relPath, isPrivate);
    }

    public boolean isPrivate(File relPath) {
        assert relPath != null;
        // Paths that are unknown or never flagged count as not private.
        return fFiles.get(relPath) != null && fFiles.get(relPath);
    }
}
