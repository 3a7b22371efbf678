// Stand-in for the maker's file-browser API: the icon and description that a file view shows for
// a kind of file.
package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

public final class FileInfo {
    private final Icon fIcon;
    private final String fDescription;

    public FileInfo(Icon icon, String description) {
        fIcon = icon;
        fDescription = description;
    }
}
