/*
 * Fallback contents provider that treats a file as one item: its reader map holds a single entry
 * keyed by the file name, and it refuses the stream-based method.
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

public final class DefaultFileTypeContentsProvider implements FileTypeContentsProvider {
    /**
     * Returns false unconditionally, so this provider never claims a file through this check.
     */
    public boolean appliesTo(File file) {
        return false;
    }

    @Deprecated
    @NotNull
    public Map<String, InputStream> getContents(File file) throws IOException {
        throw new UnsupportedOperationException("Deprecated");
    }

    @NotNull
    @Override
    public Map<String, Reader> getContentReaders(File file) throws IOException {
        final Map<String, Reader> map = new HashMap<>();
        map.put(file.getName(), new FileReader(file));
        return map;
    }
}
