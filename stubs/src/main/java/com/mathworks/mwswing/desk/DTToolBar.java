// Stand-in for the maker's docking desktop framework: DTToolBar, a frame's tool bar. Subclasses fill it
// in populate(), mostly into its west box.
package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class DTToolBar extends com.mathworks.mwswing.MJToolBar {
    protected final Desktop fDesktop;
    protected final DTFrame fFrame;
    protected final Box fWestBox = Box.createHorizontalBox();
    protected JButton fCutButton;
    protected JButton fCopyButton;
    protected JButton fPasteButton;
    protected JButton fUndoButton;
    protected JButton fRedoButton;

    public DTToolBar(Desktop desktop, DTFrame frame) {
        fDesktop = desktop;
        fFrame = frame;
        setFloatable(false);
        setLayout(new BorderLayout());
        add(fWestBox, BorderLayout.WEST);
        populate();
    }

    protected void populate() {
    }

    /** Adds a button for the action; a button shows the action's icon, or its name when it has none. */
    protected JButton addTo(Box box, Action action) {
        JButton button = new JButton(action);
        Icon icon = (Icon) action.getValue("ButtonOnlyIcon");
        if (icon == null) {
            icon = (Icon) action.getValue(Action.SMALL_ICON);
        }
        if (icon != null) {
            button.setIcon(icon);
            button.setHideActionText(true);
        }
        Object name = action.getValue("ComponentName");
        button.setName(name != null ? name + "Button" : String.valueOf(action.getValue(Action.NAME)));
        button.setToolTipText((String) action.getValue(Action.NAME));
        box.add(button);
        return button;
    }

    protected void addSeparatorTo(Box box) {
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new java.awt.Dimension(8, 24));
        box.add(separator);
    }

    public void dispose() {
        removeAll();
    }
}
