// Stand-in for the maker's file-browser API: a file with what the file views know of it.
package com.mathworks.matlab.api.explorer;

import java.io.File;

public interface FileWithAttributes {
    File getFile();

    String getName();

    String getAbsolutePath();

    boolean isDirectory();
}
