// Stand-in for the maker's debugging icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum DebuggingIcon {
    PLAY, PLAY_DOCUMENT, CONTINUE;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
