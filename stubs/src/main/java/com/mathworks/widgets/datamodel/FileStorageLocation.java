// Stand-in for the maker's data model: a document kept in a file.
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;

import java.io.File;

public class FileStorageLocation implements StorageLocation {
    private final File fFile;

    public FileStorageLocation(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }
}
