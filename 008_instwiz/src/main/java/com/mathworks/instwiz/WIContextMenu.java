package com.mathworks.instwiz;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;

/**
 * The context menu of the wizard's text components: cut, copy, paste and select all, acting on
 * the text component that has the focus.
 */
public final class WIContextMenu extends JPopupMenu {

    private static final WIContextMenu INSTANCE = new WIContextMenu();

    private WIContextMenu() {
        add(item(new DefaultEditorKit.CutAction(), "Cut"));
        add(item(new DefaultEditorKit.CopyAction(), "Copy"));
        add(item(new DefaultEditorKit.PasteAction(), "Paste"));
        addSeparator();
        JMenuItem selectAll = new JMenuItem("Select All");
        selectAll.addActionListener(e -> {
            if (getInvoker() instanceof javax.swing.text.JTextComponent) {
                ((javax.swing.text.JTextComponent) getInvoker()).selectAll();
            }
        });
        add(selectAll);
    }

    private static JMenuItem item(javax.swing.Action action, String name) {
        JMenuItem item = new JMenuItem(action);
        item.setText(name);
        return item;
    }

    public static WIContextMenu getSharedInstance() {
        return INSTANCE;
    }
}
