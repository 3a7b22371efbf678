// Stand-in for the installer utilities' FontHandler: the dialog font, and sizes scaled to it.
package com.mathworks.instutil;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class FontHandler {
    /** The point size the wizard's pixel sizes were laid out for. */
    private static final int BASE_SIZE = 12;

    private final FontUIResource fFont;

    public FontHandler() {
        Font font = UIManager.getFont("Label.font");
        fFont = new FontUIResource(font == null ? new Font(Font.DIALOG, Font.PLAIN, BASE_SIZE) : font);
    }

    public FontUIResource getFont() {
        return fFont;
    }

    /** Scales a size laid out for a 12-point font to the current font. */
    public int getSize(int size) {
        return Math.max(size, size * fFont.getSize() / BASE_SIZE);
    }
}
