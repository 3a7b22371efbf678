// Stand-in for the maker's document icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum DocumentIcon {
    ACTIONS, ADD_CLASS, ADD_FILE, BACK, BLACK_DOWN_ARROW, BLACK_RIGHT_ARROW, BUILD, CLASS, DETAIL_COLLAPSER, DETAIL_EXPANDER, ERROR, FOLDER, FORWARD, INSTALLER, LEFT_ARROW, NEW_FOLDER, NEW_PROJECT, NEW_PROJECT_FROM_FOLDER, OPEN_PROJECT, PACKAGE, PATH_WARNING, PROJECT, PROJECT_SETTINGS, REMOVE_CLASS, REMOVE_FILE;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
