// Stand-in for the maker's Swing extension IconSet: one icon in several sizes; it paints as its smallest.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconSet implements Icon {
    private final Icon fSmallest;
    private final Icon fLargest;

    public IconSet(Icon smallest, Icon largest) {
        fSmallest = smallest;
        fLargest = largest;
    }

    public Icon getSmallestIcon() {
        return fSmallest;
    }

    public Icon getLargestIcon() {
        return fLargest;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        fSmallest.paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return fSmallest.getIconWidth();
    }

    public int getIconHeight() {
        return fSmallest.getIconHeight();
    }
}
