// Stand-in for the maker's shared icons: IconEnumerationUtils loads an icon of an enumeration by its file
// name in a resource folder; where no such image is shipped, the icon is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class IconEnumerationUtils {
    private IconEnumerationUtils() {
    }

    public static ImageIcon getIcon(String folder, String name) {
        URL url = IconEnumerationUtils.class.getResource(folder + name);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
