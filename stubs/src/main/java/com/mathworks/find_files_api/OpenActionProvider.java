// Stand-in for the maker's Find Files programming interface: opens a found file at a line.
package com.mathworks.find_files_api;

import java.nio.file.Path;

public interface OpenActionProvider {
    void openToLine(int lineNumber, HighLightLine highlightLine, Path filePath);
}
