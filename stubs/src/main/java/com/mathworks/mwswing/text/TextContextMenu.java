// Stand-in for the maker's Swing text extensions: the context menu of a text field, with cut,
// copy, paste and select all acting on the field it is shown on.
package com.mathworks.mwswing.text;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextContextMenu extends JPopupMenu {
    private JTextComponent fTarget;

    public TextContextMenu() {
        add(new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent e) {
                if (fTarget != null) fTarget.cut();
            }
        });
        add(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                if (fTarget != null) fTarget.copy();
            }
        });
        add(new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent e) {
                if (fTarget != null) fTarget.paste();
            }
        });
        add(new AbstractAction("Select All") {
            public void actionPerformed(ActionEvent e) {
                if (fTarget != null) fTarget.selectAll();
            }
        });
    }

    public void show(Component invoker, int x, int y) {
        if (invoker instanceof JTextComponent) {
            fTarget = (JTextComponent) invoker;
        }
        super.show(invoker, x, y);
    }
}
