// Stand-in for the maker's later desktop framework: DTOpenMenu, a menu of the desktop's tools (its clients,
// filled each time it opens); choosing one shows it.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.Desktop;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTOpenMenu extends MJMenu {
    public DTOpenMenu(final Desktop desktop) {
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                removeAll();
                for (final DTClient client : desktop.getClients()) {
                    JMenuItem item = add(client.getTitle());
                    item.addActionListener(event -> desktop.showClient(client.getName()));
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }
}
