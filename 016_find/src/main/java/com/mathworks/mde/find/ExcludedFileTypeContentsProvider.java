package com.mathworks.mde.find;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

/**
 * An implementation of FileTypeContentsProvider: a service class to obtain the contents of a file to support grep-like
 * search. This should be used to designate certain extensions as ignored.
 * <p>
 * This implementation is currently not tested as having state and thread safe.
 */
public final class ExcludedFileTypeContentsProvider implements FileTypeContentsProvider {
    /**
     * Entries are lowercase and have no leading dot, because the file name is lowercased before
     * comparison. Arrays.asList gives a fixed-size list.
     */
    private static final List<String> excludedExtensions = Arrays.asList("avi", "bi", "csf", "dll", "dylib", "exe",
            "gif", "gz", "jar", "jpeg", "jpg", "mat", "mexw64", "mexmaci64", "mexa64", "p", "pdf", "ppt", "pub",
            "sl", "so", "tar", "zip");

    /**
     * Check if this files is excluded.
     *
     * @param file The file to check, cannot be null.
     * @return <code>true</code> if it applies, <code>false</code>  otherwise
     */
    @Override
    public boolean appliesTo(@NotNull final File file) {
        return isExcluded(file.getName());
    }

    /**
     * A filename applies if its extension is one of the excluded extensions.
     * @param filename The filename without the path
     * @return <code>true</code> if it applies, <code>false</code>  otherwise
     */
    private static boolean isExcluded(@NotNull final String filename) {
        // Lowercasing makes "IMAGE.JPG" match "jpg". Only the text after the last dot is checked,
        // so "a.tar.gz" matches through "gz", and a name with no extension never matches.
        return FilenameUtils.isExtension(filename.toLowerCase(), excludedExtensions);
    }

    /**
     * Return no streams for this file, it should be excluded.
     *
     * @param file The file to process, cannot be null.
     * @return An empty map
     * @throws IOException
     */
    @NotNull
    @Override
    public Map<String, InputStream> getContents(final File file) throws IOException {
       // An empty map, never null, lets callers iterate without checking. No file is opened.
       return new HashMap<String, InputStream>();
    }

    /**
     * Return no readers for this file, it should be excluded.
     *
     * @param file The file to process, cannot be null.
     * @return An empty map
     * @throws IOException
     */
    @NotNull
    @Override
    public Map<String, Reader> getContentReaders(final File file) throws IOException {
        // Returns an empty map, not null, and does no I/O, so an excluded file yields nothing to
        // search.
        return new HashMap<String, Reader>();
    }

}
