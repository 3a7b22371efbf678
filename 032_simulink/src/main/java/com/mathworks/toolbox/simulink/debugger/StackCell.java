package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Draws a method of the debugger's stack: its name, in bold with a marker while the method is active, being
 * entered or being left. Pressing a block's method highlights the block in its model, and takes the
 * highlight off the block highlighted before.
 */
class StackCell extends CellText {
    private final StackTree fTree;

    StackCell(StackTree tree) {
        super(tree);
        fTree = tree;
    }

    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        if (!(value instanceof StackObject)) {
            super.render(g, row, column, bounds, value, style, selected);
            return;
        }
        StackObject object = (StackObject) value;
        String marker = object.isActive() ? "> " : object.isEntry() ? "+ " : object.isExit() ? "- " : "";
        if (marker.length() > 0) {
            g.setFont(g.getFont().deriveFont(Font.BOLD));
            if (!selected) {
                g.setColor(new Color(0, 120, 0));
            }
        }
        super.render(g, row, column, bounds, marker + object.getName(), null, selected);
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        if (value instanceof StackObject && ((StackObject) value).getIsBlock()) {
            fTree.highlightHandle(false);
            fTree.fHighlightHandle = ((StackObject) value).getHandle();
            fTree.highlightHandle(true);
        }
        return false;
    }
}
