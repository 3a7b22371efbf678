// Stand-in for JIDE Grids (a commercial library no registry serves): the cell of a tree table's
// first column: the row's indent, its expand icon when it has children, then the column's own
// renderer.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JPanel;

public class TreeExpandablePanel extends JPanel {
    protected final TreeTable _table;
    protected Row _node;
    protected Component _actualRenderer;
    private final Icon fExpandedIcon;
    private final Icon fCollapsedIcon;
    private final CellRendererPane fPane = new CellRendererPane();
    private boolean fSelected;
    private boolean fHasFocus;

    public TreeExpandablePanel(TreeTable table, Icon expandedIcon, Icon collapsedIcon, Color disabledBackground,
                               Color disabledForeground) {
        _table = table;
        fExpandedIcon = expandedIcon;
        fCollapsedIcon = collapsedIcon;
        setLayout(null);
        add(fPane);
    }

    void configure(Row node, Component actualRenderer, boolean selected, boolean hasFocus) {
        _node = node;
        _actualRenderer = actualRenderer;
        fSelected = selected;
        fHasFocus = hasFocus;
        setBackground(actualRenderer.getBackground());
        setToolTipText(actualRenderer instanceof javax.swing.JComponent
                ? ((javax.swing.JComponent) actualRenderer).getToolTipText() : null);
    }

    public boolean isSelected() {
        return fSelected;
    }

    public boolean isHasFocus() {
        return fHasFocus;
    }

    protected void paintComponent(Graphics g) {
        paintBackground(g);
        int x = _node == null ? 0 : Math.max(0, _node.getLevel()) * _table.getIndent();
        if (_node instanceof ExpandableRow && ((ExpandableRow) _node).hasChildren()) {
            Icon icon = ((ExpandableRow) _node).isExpanded() ? fExpandedIcon : fCollapsedIcon;
            icon.paintIcon(this, g, x + 1, (getHeight() - icon.getIconHeight()) / 2);
        }
        if (_actualRenderer != null) {
            paintComponent(g, _actualRenderer, this, x + 16, 0, getWidth() - x - 16, getHeight(), true);
        }
        paintFocus(g);
    }

    /** Paints one component of the cell at the given place. */
    public void paintComponent(Graphics g, Component rendererComponent, Container container, int x, int y, int w,
                               int h, boolean shouldValidate) {
        fPane.paintComponent(g, rendererComponent, container, x, y, w, h, shouldValidate);
    }

    protected void paintBackground(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void paintFocus(Graphics g) {
    }
}
