// Stand-in for the maker's Swing extension ContrastingIcon: an icon drawn light on a dark background and dark
// on a light one; subclasses say which background it stands on.
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ContrastingIcon implements Icon {
    private final Icon fLightIcon;
    private final Icon fDarkIcon;

    public ContrastingIcon(Icon lightIcon, Icon darkIcon) {
        fLightIcon = lightIcon;
        fDarkIcon = darkIcon;
    }

    public Icon getLightIcon() {
        return fLightIcon;
    }

    public Icon getDarkIcon() {
        return fDarkIcon;
    }

    /** The background the icon stands on; the component's own where a subclass does not say. */
    protected Color getBackground() {
        return null;
    }

    private Icon current(Component c) {
        Color background = getBackground() != null ? getBackground() : c == null ? Color.white : c.getBackground();
        return ColorUtils.isDark(background) ? fLightIcon : fDarkIcon;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        current(c).paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return fDarkIcon.getIconWidth();
    }

    public int getIconHeight() {
        return fDarkIcon.getIconHeight();
    }
}
