// Stand-in for the maker's miscellaneous icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum MiscellaneousIcon {
    ADD_ENTRY, REMOVE_ENTRY, COLLAPSE_CHEVRON, VIEW_XML, SCROLLBAR_UP_ARROW, SCROLLBAR_DOWN_ARROW, CANCEL_15x15, CLOSE_ARROW, OPEN_ARROW;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
