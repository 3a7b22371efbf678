package com.mathworks.toolbox.matlab.guide.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icons of the menu editor's commands and tree nodes. Each is a blank 16 by 16 placeholder made in code.
 */
public enum MenuEditorIcon {
    NEW_MENU, NEW_MENUITEM, NEW_CONTEXTMENU, MOVE_BACKWARD, MOVE_FORWARD, MOVE_UP, MOVE_DOWN, DELETE, MENU, CONTEXTMENU;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
