// Stand-in for the maker's file-browser API of the later desktop: the file system that a file browser shows.
package com.mathworks.matlab.api.explorer;

public interface FileSystem {
}
