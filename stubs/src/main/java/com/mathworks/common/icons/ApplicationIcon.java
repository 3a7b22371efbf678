// Stand-in for the maker's application icons: each is a blank square placeholder made in code, of the size its
// name gives (16 by 16 where it gives none).
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ApplicationIcon {
    PROFILER(16), PROFILER_32x32(32), PROFILER_48x48(48);

    private final int fSize;

    ApplicationIcon(int size) {
        fSize = size;
    }

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(fSize, fSize, BufferedImage.TYPE_INT_ARGB));
    }
}
