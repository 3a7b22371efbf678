// Stand-in for the maker's older toolkit image resource: an image read from a class-path resource. An image
// that is not there is a blank placeholder made in code.
package com.mathworks.mwt;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

public class MWImageResource {
    private final Image fImage;

    public MWImageResource(String path) {
        this(path, null);
    }

    /** A path without a leading slash is taken relative to the owner's class. */
    public MWImageResource(String path, Object owner) {
        URL url = (owner != null ? owner.getClass() : MWImageResource.class).getResource(path);
        fImage = url != null ? Toolkit.getDefaultToolkit().getImage(url)
                : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    }

    public Image getImage() {
        return fImage;
    }
}
