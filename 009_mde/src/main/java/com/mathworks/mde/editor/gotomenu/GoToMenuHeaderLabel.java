/*
 * Paints a header label for the go-to popup list, drawing its text upper-cased in the toolstrip
 * theme's popup header font and color.
 */
package com.mathworks.mde.editor.gotomenu;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Locale;

import javax.swing.BorderFactory;

/**
 * Custom implementation of a label to match the header in the gotToc list.
 */
public class GoToMenuHeaderLabel extends MJLabel {
    private static final int RIGHT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final int LEFT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final int VERTICAL_HEADER_GAP = ToolstripSize.LIST_HEADER_VERTICAL_GAP.get();

    public GoToMenuHeaderLabel() {
        // The left and right padding both come from the same list-header horizontal gap, and the
        // vertical gap pads only the bottom edge.
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_HEADER_GAP, VERTICAL_HEADER_GAP, RIGHT_HEADER_GAP));
    }

    /**
     * Replaces label painting without calling super, so only the text is drawn: no icon,
     * background or default text rendering.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        ToolstripTheme theme = ToolstripTheme.getInstance();
        g2d.setFont(theme.getPopupHeaderFont());
        g2d.setColor(theme.getPopupHeaderColor());
        FontMetrics metrics = g2d.getFontMetrics();
        // The baseline centres the text vertically; for a height of 20, a font height of 14 and an
        // ascent of 11, y = (20 - 14) / 2 + 11 = 14.
        g2d.drawString(getText().toUpperCase(Locale.getDefault()),
                       LEFT_HEADER_GAP,
                       ((getHeight() - metrics.getHeight()) / 2) + metrics.getAscent());
    }
}
