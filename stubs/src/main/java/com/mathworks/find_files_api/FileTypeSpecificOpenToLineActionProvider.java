// Stand-in for the maker's Find Files programming interface: an opener for one kind of file, found by
// the plug-in manager; the one that applies to a file opens it.
package com.mathworks.find_files_api;

import java.nio.file.Path;

public interface FileTypeSpecificOpenToLineActionProvider {
    boolean appliesTo(Path file);
}
