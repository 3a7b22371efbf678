// Stand-in for the maker's docking desktop framework: DTMenu, a desktop menu. A lazy menu fills itself
// (populate) the first time it is opened or asked to (populateIfNecessary).
package com.mathworks.mwswing.desk;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTMenu extends com.mathworks.mwswing.MJMenu {
    private boolean fPopulated;

    public DTMenu(String name) {
        this(name, false);
    }

    public DTMenu(String name, boolean lazy) {
        super(name);
        setName(name.replace(" ", "") + "Menu");
        if (lazy) {
            addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    populateIfNecessary();
                }

                public void menuDeselected(MenuEvent e) {
                }

                public void menuCanceled(MenuEvent e) {
                }
            });
        }
    }

    public void populateIfNecessary() {
        if (!fPopulated) {
            fPopulated = true;
            populate();
        }
    }

    protected void populate() {
    }

    public void dispose() {
        removeAll();
        fPopulated = false;
    }
}
