// Stand-in for the maker's file-icon utilities: the look-and-feel's icon for a file or folder.
package com.mathworks.mlwidgets.util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;

public class MatlabFileIconUtils {
    public static Icon getFileIcon(File file, boolean large) {
        return UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
    }
}
