// Stand-in for the maker's Swing extensions: icon helpers.
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconUtils {
    private IconUtils() {
    }

    /** The icon with every painted pixel in the given colour. */
    public static ImageIcon changeIconColor(Icon icon, Color color) {
        BufferedImage image = paint(icon);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int alpha = image.getRGB(x, y) >>> 24;
                image.setRGB(x, y, (alpha << 24) | (color.getRGB() & 0xFFFFFF));
            }
        }
        return new ImageIcon(image);
    }

    /** The icon as drawn on a selected row: darkened by half. */
    public static Icon createSelectedIcon(Icon icon) {
        BufferedImage image = paint(icon);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int argb = image.getRGB(x, y);
                int r = ((argb >> 16) & 0xFF) / 2;
                int g = ((argb >> 8) & 0xFF) / 2;
                int b = (argb & 0xFF) / 2;
                image.setRGB(x, y, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
            }
        }
        return new ImageIcon(image);
    }

    private static BufferedImage paint(Icon icon) {
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /** The icon with the badge drawn over it at x, y (the badge's own size, or scaled to w by h). */
    public static ImageIcon createBadgedIcon(Icon icon, Icon badge, int x, int y, int w, int h) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(icon.getIconWidth(), icon.getIconHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        java.awt.image.BufferedImage badgeImage = new java.awt.image.BufferedImage(Math.max(1, badge.getIconWidth()), Math.max(1, badge.getIconHeight()), java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D bg = badgeImage.createGraphics();
        badge.paintIcon(null, bg, 0, 0);
        bg.dispose();
        g.drawImage(badgeImage, x, y, w, h, null);
        g.dispose();
        return new ImageIcon(image);
    }

    public static ImageIcon createBadgedIcon(Icon icon, Icon badge, int x, int y) {
        return createBadgedIcon(icon, badge, x, y, badge.getIconWidth(), badge.getIconHeight());
    }
}
