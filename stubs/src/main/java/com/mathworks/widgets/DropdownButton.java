// Stand-in for the maker's drop-down button: a JButton that shows its popup menu below itself when pressed and
// holds the value last chosen from that menu (property "value"); its action listeners hear of each value set.
package com.mathworks.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class DropdownButton extends com.mathworks.mwswing.MJButton {
    protected JPopupMenu menu;
    private Object fValue;
    private PopupMenuCustomizer fCustomizer;

    public DropdownButton() {
        this(null);
    }

    public DropdownButton(Icon icon) {
        super(icon);
    }

    /** Pressing the button shows the menu; the action listeners are told of the value chosen (setValue). */
    protected void fireActionPerformed(ActionEvent e) {
        if (fCustomizer != null) {
            if (menu == null) {
                menu = new JPopupMenu();
            }
            fCustomizer.customize(menu);
        }
        if (menu != null && isShowing()) {
            menu.show(this, 0, getHeight());
        }
    }

    /** Makes a new, empty menu; subclasses fill it. */
    protected void setupMenu() {
        menu = new JPopupMenu();
    }

    /** The customizer fills the menu each time before it shows. */
    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        fCustomizer = customizer;
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    protected JMenuItem createPanelMenuItem(String text) {
        return closing(new PanelMenuItem(text, null));
    }

    protected JMenuItem createPanelMenuItem(Icon icon) {
        return closing(new PanelMenuItem(null, icon));
    }

    /** A panel item takes the size of its own text or icon, not the columns its menu keeps for the widest text and accelerator;
     *  a text item also holds the gap of the check-icon column that the menu item paints its text after. */
    private static class PanelMenuItem extends JMenuItem {
        PanelMenuItem(String text, Icon icon) {
            super(text, icon);
        }

        public Dimension getPreferredSize() {
            Dimension size = BasicGraphicsUtils.getPreferredButtonSize(this, getIconTextGap());
            if (getIcon() == null) {
                size.width += getIconTextGap();
            }
            return size;
        }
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
        super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        repaint();
    }

    /** The button's menu, made empty when it has none yet. */
    public JPopupMenu getPopupMenu() {
        if (menu == null) {
            menu = new JPopupMenu();
        }
        return menu;
    }
}
