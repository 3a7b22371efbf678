// Stand-in for the maker's drop-down button: a JButton that shows its popup menu below itself when pressed and
// holds the value last chosen from that menu (property "value").
package com.mathworks.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DropdownButton extends JButton {
    protected JPopupMenu menu;
    private Object fValue;

    public DropdownButton() {
        this(null);
    }

    public DropdownButton(Icon icon) {
        super(icon);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (menu != null && isShowing()) {
                    menu.show(DropdownButton.this, 0, getHeight());
                }
            }
        });
    }

    /** Makes a new, empty menu; subclasses fill it. */
    protected void setupMenu() {
        menu = new JPopupMenu();
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    protected JMenuItem createPanelMenuItem(String text) {
        return closing(new JMenuItem(text));
    }

    protected JMenuItem createPanelMenuItem(Icon icon) {
        return closing(new JMenuItem(icon));
    }

    private JMenuItem closing(JMenuItem item) {
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (menu != null) {
                    menu.setVisible(false);
                }
            }
        });
        return item;
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        Object old = fValue;
        fValue = value;
        firePropertyChange("value", old, value);
        repaint();
    }
}
