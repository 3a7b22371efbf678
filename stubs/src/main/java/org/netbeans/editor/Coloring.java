// Stand-in for the old NetBeans editor library: the font and colours of a kind of text; a null part keeps
// the component's own.
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

public final class Coloring {
    /** Only the style of the font applies; the views here (BaseKit) apply no more than that of any colouring. */
    public static final int FONT_MODE_APPLY_STYLE = 2;

    private final Font font;
    private final Color foreColor;
    private final Color backColor;

    public Coloring(Font font, Color foreColor, Color backColor) {
        this.font = font;
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor) {
        this(font, foreColor, backColor);
    }

    public Font getFont() {
        return font;
    }

    public Color getForeColor() {
        return foreColor;
    }

    public Color getBackColor() {
        return backColor;
    }
}
