// Stand-in for the maker's dialog icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum DialogIcon {
    ERROR_12x12, INFO_32x32, QUESTION_32x32, WARNING, INFO;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
