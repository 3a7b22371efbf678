// Stand-in for the maker's vertical flow layout: lays the components out top to bottom at their preferred
// sizes, hgap from the left edge and vgap between them (a negative gap pulls the rows closer).
package com.mathworks.page.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VertFlowLayout implements LayoutManager {
    private final int fHgap;
    private int fVgap;
    private boolean fMaximizeHorizontally = false;

    /** Gaps of 5 pixels, as a flow layout's. */
    public VertFlowLayout() {
        this(0, 5, 5);
    }

    public void setVgap(int vgap) {
        fVgap = vgap;
    }

    public VertFlowLayout(int align) {
        this(align, 0, 0);
    }

    public VertFlowLayout(int align, int hgap, int vgap) {
        fHgap = hgap;
        fVgap = vgap;
    }

    /** When true, each component is stretched to the width of the container. */
    public void setMaximizeHorizontally(boolean maximize) {
        fMaximizeHorizontally = maximize;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        int visible = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
            visible++;
        }
        if (visible > 1) height += fVgap * (visible - 1);
        return new Dimension(in.left + in.right + fHgap + width, in.top + in.bottom + height);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            int w = fMaximizeHorizontally ? parent.getWidth() - in.left - in.right - fHgap : d.width;
            c.setBounds(in.left + fHgap, y, w, d.height);
            y += d.height + fVgap;
        }
    }
}
