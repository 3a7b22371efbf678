// Stand-in for the maker's Swing extension's icons: a blank placeholder icon of a given size, made in code.
package com.mathworks.mwswing;

public class BlankIcon implements javax.swing.Icon {
    private final int fWidth;
    private final int fHeight;

    public BlankIcon(int width, int height) {
        fWidth = width;
        fHeight = height;
    }

    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return fWidth;
    }

    public int getIconHeight() {
        return fHeight;
    }
}
