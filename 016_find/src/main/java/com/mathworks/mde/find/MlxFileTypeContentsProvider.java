/*
 * Supplies the searchable text of .mlx files. The code is extracted from the file and returned as
 * a single in-memory reader, keyed by the file's name.
 */
package com.mathworks.mde.find;

import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of {@link FileTypeContentsProvider} that handles .mlx files.
 */
public final class MlxFileTypeContentsProvider implements FileTypeContentsProvider {

    @Override
    public boolean appliesTo(final File file) {
        // The choice rests on the file name alone; the file's contents are not read here.
        return MlxFileUtils.isMlxFile(file.getName());
    }

    @Override
    @Deprecated
    @NotNull
    public Map<String, InputStream> getContents(final File file) throws IOException {
        // Always throws, so callers must use getContentReaders instead.
        throw new UnsupportedOperationException("Deprecated");
    }

    @Override
    @NotNull
    public Map<String, Reader> getContentReaders(final File file) throws IOException {
        final Map<String, Reader> output = new HashMap<>();
        // The extracted code is held as a string, so the returned reader keeps no file handle
        // open.
        output.put(file.getName(), new StringReader(MlxFileUtils.getCode(file)));
        return output;
    }
}
