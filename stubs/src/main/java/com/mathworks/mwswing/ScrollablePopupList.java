// Stand-in for the maker's Swing extension ScrollablePopupList: a popup menu of actions that scrolls when
// it holds more items than fit on the screen.
package com.mathworks.mwswing;

import java.awt.Component;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JPopupMenu;
import javax.swing.JList;

public class ScrollablePopupList extends JPopupMenu {
    private static final int MAX_ROWS = 20;

    public ScrollablePopupList(Action[] actions) {
        if (actions.length <= MAX_ROWS) {
            for (Action action : actions) {
                add(new JMenuItem(action));
            }
            return;
        }
        final JList<Action> list = new JList<Action>(actions);
        list.setVisibleRowCount(MAX_ROWS);
        list.setCellRenderer((l, value, index, selected, focus) -> {
            JMenuItem item = new JMenuItem((String) value.getValue(Action.NAME));
            item.setArmed(selected);
            return item;
        });
        list.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent e) {
                Action action = list.getSelectedValue();
                setVisible(false);
                if (action != null) {
                    action.actionPerformed(new java.awt.event.ActionEvent(list, java.awt.event.ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
                }
            }
        });
        add(new JScrollPane(list));
    }

    public void showPopup(Component invoker, int x, int y) {
        show(invoker, x, y);
    }
}
