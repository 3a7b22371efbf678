// Stand-in for the maker's workspace icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.mlwidgets.workspace.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class WorkspaceIcon {
    private WorkspaceIcon() {
    }

    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static Icon getDefaultIcon() {
        return blank();
    }

    public static Icon getCharIcon() {
        return blank();
    }

    public static Icon getCellIcon() {
        return blank();
    }

    public static Icon getLogicalIcon() {
        return blank();
    }

    public static Icon getStructureIcon() {
        return blank();
    }
}
