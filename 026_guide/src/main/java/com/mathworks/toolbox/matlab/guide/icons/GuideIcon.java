package com.mathworks.toolbox.matlab.guide.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icons of the layout editor's tools. Each is a blank 16 by 16 placeholder made in code.
 */
public enum GuideIcon {
    MENU_EDITOR, PROPERTY_INSPECTOR, OBJECT_BROWSER, MFILE_EDITOR, ALIGN_OBJECTS, TAB_ORDER_EDITOR;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
