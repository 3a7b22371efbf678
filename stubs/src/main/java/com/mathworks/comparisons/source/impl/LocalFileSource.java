// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a file on this machine.
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSourceType;

import java.io.File;

public class LocalFileSource extends ComparisonSourceImpl {
    private final File fFile;

    public LocalFileSource(File file) {
        super(new ComparisonSourceType());
        fFile = file;
    }

    private File getReadableLocation() {
        return fFile;
    }

    private String getTitle() {
        return fFile.getAbsolutePath();
    }
}
