// Stand-in for the maker's shared toolbar icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum CommonIcon {
    NEW, OPEN, SAVE, PRINT, UNDO, REDO, CUT, COPY, PASTE, WEB, WEB_32x32, WEB_48x48, DELETE, FIND_FILES, HELP, BACKWARD, FIND, FORWARD, HELP_32x32, HELP_48x48, HOME, INFO, REFRESH, SAVE_AS;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
