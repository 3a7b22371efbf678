// Stand-in for the maker's desktop widget library: file chooser filters for the product's kinds of file.
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;

public final class MatlabProductFileExtensionFilter {
    private MatlabProductFileExtensionFilter() {
    }

    public static FileExtensionFilter getMlappFileFilter() {
        return new FileExtensionFilter("App files", new String[] {"mlapp"}, true);
    }

    public static FileExtensionFilter getMatlabCodeFileFilter() {
        return new FileExtensionFilter("MATLAB code files", new String[] {"m", "mlx"}, true);
    }

    public static FileExtensionFilter getMatFileFilter() {
        return new FileExtensionFilter("MAT-files", new String[] {"mat"}, true);
    }
}
