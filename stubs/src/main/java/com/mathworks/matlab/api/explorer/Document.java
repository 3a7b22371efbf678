// Stand-in for the maker's file-browser API: a file as the desktop's file views show it.
package com.mathworks.matlab.api.explorer;

import java.io.File;

import javax.swing.Icon;

public interface Document {
    File getFile();

    Icon getIcon();
}
