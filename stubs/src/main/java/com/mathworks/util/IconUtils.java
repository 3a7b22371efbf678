// Stand-in for the maker's utilities: icons scaled for the screen's resolution (the Swing toolkit's
// resolution against the usual 96 dots per inch).
package com.mathworks.util;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class IconUtils {
    public static ImageIcon scaleForDPI(ImageIcon icon) {
        double scale = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
        if (scale <= 1 || icon.getIconWidth() <= 0) {
            return icon;
        }
        return new ImageIcon(icon.getImage().getScaledInstance((int) (icon.getIconWidth() * scale), (int) (icon.getIconHeight() * scale), Image.SCALE_SMOOTH));
    }
}
