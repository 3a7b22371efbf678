// Stand-in for the maker's older toolkit cell style: how cells of a table, column, row or single cell look and
// whether they can be edited. The flags say which of the attributes the style sets (1 font, 256 alignment,
// 1024 editability); a cell takes each attribute from the most particular style that sets it.
package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Font;

public class Style {
    public static final int FONT = 1;
    public static final int H_ALIGNMENT = 256;
    public static final int EDITABLE = 1024;

    private int fFlags;
    private Font fFont;
    private int fHAlignment;
    private boolean fEditable;
    private boolean fHGridVisible = true;
    private boolean fVGridVisible = true;
    private Color fBackground;
    private boolean fCustomHilite;

    public Style(int flags) {
        fFlags = flags;
    }

    boolean sets(int flag) {
        return (fFlags & flag) != 0;
    }

    public Font getFont() {
        return fFont;
    }

    public void setFont(Font font) {
        fFont = font;
        fFlags |= FONT;
    }

    /** 0 left, 1 centre, 2 right. */
    public int getHAlignment() {
        return fHAlignment;
    }

    public void setHAlignment(int alignment) {
        fHAlignment = alignment;
        fFlags |= H_ALIGNMENT;
    }

    public boolean isEditable() {
        return fEditable;
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
        fFlags |= EDITABLE;
    }

    public boolean isHGridVisible() {
        return fHGridVisible;
    }

    public void setHGridVisible(boolean visible) {
        fHGridVisible = visible;
    }

    public boolean isVGridVisible() {
        return fVGridVisible;
    }

    public void setVGridVisible(boolean visible) {
        fVGridVisible = visible;
    }

    public Color getBackground() {
        return fBackground;
    }

    public void setBackground(Color background) {
        fBackground = background;
    }

    /** Whether the selection is drawn by the cells themselves rather than by the table. */
    public void setCustomHilite(boolean custom) {
        fCustomHilite = custom;
    }

    public boolean isCustomHilite() {
        return fCustomHilite;
    }

    /** This style with the attributes that it does not set taken from the other one. */
    public Style over(Style other) {
        if (other == null) {
            return this;
        }
        Style s = new Style(fFlags | other.fFlags);
        s.fFont = sets(FONT) ? fFont : other.fFont;
        s.fHAlignment = sets(H_ALIGNMENT) ? fHAlignment : other.fHAlignment;
        s.fEditable = sets(EDITABLE) ? fEditable : other.fEditable;
        s.fHGridVisible = other.fHGridVisible;
        s.fVGridVisible = other.fVGridVisible;
        s.fBackground = fBackground != null ? fBackground : other.fBackground;
        s.fCustomHilite = fCustomHilite || other.fCustomHilite;
        return s;
    }
}
