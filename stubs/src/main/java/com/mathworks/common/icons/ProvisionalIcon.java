// Stand-in for the maker's provisional icons: each is a blank square placeholder made in code, of the size its
// name gives (16 by 16 where it gives none).
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ProvisionalIcon {
    RUN_24(24), PROFILE(16);

    private final int fSize;

    ProvisionalIcon(int size) {
        fSize = size;
    }

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(fSize, fSize, BufferedImage.TYPE_INT_ARGB));
    }
}
