// Stand-in for the maker's older toolkit text cell: draws a value as its text (a labelled image as its image
// and label) in the style's font and alignment, on the selection's colours when it is selected; an editable one
// is edited as text in place.
package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.UIManager;

public class CellText extends Cell {
    public CellText(Table table) {
        super(table);
    }

    @Override
    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        if (value == null) {
            return;
        }
        if (selected) {
            g.setColor(UIManager.getColor("Table.selectionBackground"));
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(UIManager.getColor("Table.selectionForeground"));
        }
        int x = bounds.x + 3;
        if (value instanceof LabeledImageResource) {
            g.drawImage(((LabeledImageResource) value).getImage(), x, bounds.y + (bounds.height - 16) / 2, 16, 16,
                    null);
            x += 19;
        }
        if (style != null && style.getFont() != null) {
            g.setFont(style.getFont());
        }
        String text = value.toString();
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(text);
        int alignment = style == null ? 0 : style.getHAlignment();
        if (alignment == 1) {
            x = Math.max(x, bounds.x + (bounds.width - width) / 2);
        } else if (alignment == 2) {
            x = Math.max(x, bounds.x + bounds.width - width - 3);
        }
        g.setColor(getTable().isEnabled() ? g.getColor() : Color.gray);
        g.drawString(text, x, bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2);
    }
}
