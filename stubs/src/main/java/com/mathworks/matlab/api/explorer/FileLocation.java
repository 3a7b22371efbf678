// Stand-in for the maker's file-browser API: the location of a file, equal to another for the
// same absolute path.
package com.mathworks.matlab.api.explorer;

import java.io.File;

public final class FileLocation {
    private final File fFile;

    public FileLocation(File file) {
        fFile = file.getAbsoluteFile();
    }

    public File toFile() {
        return fFile;
    }

    /** The file's name, without its folder. */
    public String getName() {
        return fFile.getName();
    }

    /** The file's name without its extension. */
    public String getNameBeforeDot() {
        String name = fFile.getName();
        return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    /** Whether the name ends with the extension (given without its dot), in any case. */
    public boolean checkExtension(String extension) {
        return fFile.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    /** The absolute path. */
    @Override
    public String toString() {
        return fFile.getPath();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FileLocation && ((FileLocation) other).fFile.equals(fFile);
    }

    @Override
    public int hashCode() {
        return fFile.hashCode();
    }
}
