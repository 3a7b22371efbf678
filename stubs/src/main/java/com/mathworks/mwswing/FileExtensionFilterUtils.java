// Stand-in for the maker's Swing extensions: the file chooser filter of all the product's core files.
package com.mathworks.mwswing;

public final class FileExtensionFilterUtils {
    private FileExtensionFilterUtils() {
    }

    public static FileExtensionFilter getCoreMatlabProductFilter() {
        return FileExtensionFilter.getMatlabProductFilter();
    }
}
