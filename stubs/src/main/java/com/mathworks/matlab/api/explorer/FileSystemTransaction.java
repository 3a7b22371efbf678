// Stand-in for the maker's file-browser API of the later desktop: a change made to a file system as one step.
package com.mathworks.matlab.api.explorer;

public interface FileSystemTransaction {
}
