// Stand-in for the maker's file-system adapter: whether the online edition may read a path; on the
// desktop every existing folder may be read.
package com.mathworks.filesystem_adapter.services;

public final class PathPropertiesProvider {
    private PathPropertiesProvider() {
    }

    public static boolean isAccessiblePath(java.nio.file.Path path) {
        return java.nio.file.Files.isReadable(path);
    }
}
