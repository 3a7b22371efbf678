// Stand-in for the maker's image loader: loads images named relative to the owner's class. An image that is
// not there is a blank placeholder made in code.
package com.mathworks.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ResLoader {
    private final Component fOwner;
    private final MediaTracker fTracker;

    public ResLoader(Component owner) {
        fOwner = owner;
        fTracker = new MediaTracker(owner);
    }

    public Image loadImage(String name) {
        URL url = fOwner.getClass().getResource(name);
        if (url == null) {
            return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        fTracker.addImage(image, 0);
        return image;
    }

    public void waitForPendingImages() {
        try {
            fTracker.waitForAll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
