/*
 * Stacks a container's components in one column, each at its preferred size and left aligned at
 * the left inset, with a fixed gap between them. The container's preferred and minimum sizes are
 * both worked out from the same column, and nothing is kept per component.
 */
package com.mathworks.ide.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out top to bottom, each at its preferred size, left aligned, with the gap
 * between them.
 */
class RaggedLayout implements LayoutManager {

    private final int fGap;

    RaggedLayout(int gap) {
        fGap = gap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            // The gap goes only between components: heights 20 and 30 with a gap of 5 give 55.
            height += (height > 0 ? fGap : 0) + d.height;
        }
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            c.setBounds(in.left, y, d.width, d.height);
            // A gap is added after the last component too, but it is never used.
            y += d.height + fGap;
        }
    }
}
