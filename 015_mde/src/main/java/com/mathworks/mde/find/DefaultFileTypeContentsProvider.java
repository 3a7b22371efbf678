/*
 * Supplies the contents of a file for searching. It never claims a file, because appliesTo always
 * returns false, and the older stream-based getContents always throws. getContentReaders returns a
 * single entry: the file's name mapped to a FileReader opened on that file.
 */
package com.mathworks.mde.find;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final public class DefaultFileTypeContentsProvider implements FileTypeContentsProvider {
    @Override
    public boolean appliesTo(File file) {
        return false;
    }

    @Deprecated
    @Override
    public @NotNull Map<String, InputStream> getContents(File file) throws IOException {
        throw new UnsupportedOperationException("Deprecated");
    }

    @Override
    public @NotNull Map<String, Reader> getContentReaders(File file) throws IOException {
        // The reader is opened here and left open, so whoever gets the map must close it.
        // FileReader decodes with the platform's default charset.
        Map<String, Reader> m = new HashMap<>();
        m.put(file.getName(), new FileReader(file));
        return m;
    }
}
