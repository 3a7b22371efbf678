// Stand-in for the maker's widgets library: a tool bar button that shows a menu of named choices,
// each with an icon and an action.
package com.mathworks.widgets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PickerButton extends JButton {
    public PickerButton(String[] names, Action[] actions, Icon[] icons, String toolTip) {
        super(icons.length > 0 ? icons[0] : null);
        setToolTipText(toolTip);
        final JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < names.length; i++) {
            JMenuItem item = menu.add(actions[i]);
            item.setText(names[i]);
            item.setIcon(i < icons.length ? icons[i] : null);
        }
        addActionListener(e -> menu.show(this, 0, getHeight()));
    }
}
