package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a signal of a list as its check box and name, on the selection colour when its cell is selected;
 * the owner handles the clicks.
 */
public class CellRenderer extends Cell {
    private final Component fOwner;

    public CellRenderer(Table table, Component owner) {
        super(table);
        fOwner = owner;
    }

    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        if (!(value instanceof DataCheckbox)) {
            return;
        }
        DataCheckbox box = (DataCheckbox) value;
        if (selected) {
            g.setColor(new Color(184, 207, 229));
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        box.setFont(fOwner.getFont());
        box.setOpaque(false);
        box.setEnabled(getTable().isEnabled());
        box.setBounds(0, 0, bounds.width, bounds.height);
        Graphics cg = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
        box.paint(cg);
        cg.dispose();
    }
}
