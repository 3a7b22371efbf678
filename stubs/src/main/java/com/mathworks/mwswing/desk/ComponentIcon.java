// Stand-in for the maker's docking desktop framework: icons of kinds of components, for the tool bar
// customization; each is a blank 16 by 16 placeholder made in code.
package com.mathworks.mwswing.desk;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ComponentIcon {
    COMBO_BOX;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
