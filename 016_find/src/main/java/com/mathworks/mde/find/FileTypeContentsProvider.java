package com.mathworks.mde.find;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A provider can expose one file as several named content items. Readers in the returned map are
 * open, and whoever receives them must close them.
 */
public interface FileTypeContentsProvider {
    /**
     * Determine whether or not this FileTypeContentsProvider is a suitable contents
     * handler to provide contents for the specified file.
     *
     * @param file the file to check
     * @return true if the file is one that this contents provider can handle.
     */
    boolean appliesTo(File file);

    /**
     * Return content item input streams corresponding to the specified file.
     *
     * @param file The file for which to generate content streams
     * @return A map of name-to-inputStream pairs.
     * @throws java.io.IOException if the file doesn't exist or otherwise can't be read
     * @deprecated use #getContentReaders
     */
    @Deprecated
    @NotNull Map<String, InputStream> getContents(File file) throws IOException;

    /**
     * Return content item readers corresponding to the specified file.
     *
     * @param file The file for which to generate content readers
     * @return A map of name-to-reader pairs.
     * @throws java.io.IOException if the file doesn't exist or otherwise can't be read
     */
    @NotNull Map<String, Reader> getContentReaders(File file) throws IOException;
}
