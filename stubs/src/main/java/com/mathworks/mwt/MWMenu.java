// Stand-in for the maker's older toolkit menu: a pop-up menu whose items send their commands to a command
// center. attachTo names the component it belongs to; its owner shows it.
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class MWMenu extends JPopupMenu {
    private final MWCommandCenter fCenter;

    public MWMenu(String label, MWCommandCenter center) {
        super(label);
        fCenter = center;
    }

    public MWMenuComponent addMenuItem(String label, int command) {
        MWMenuComponent item = new MWMenuComponent(label, command, fCenter);
        add(item);
        return item;
    }

    /** The item of a command, or null. */
    public MWMenuComponent findMenuComponent(int command) {
        for (Component c : getComponents()) {
            if (c instanceof MWMenuComponent && ((MWMenuComponent) c).getCommand() == command) {
                return (MWMenuComponent) c;
            }
        }
        return null;
    }

    /** The item at the position, counting items only. */
    public MWMenuComponent getItem(int index) {
        int i = 0;
        for (Component c : getComponents()) {
            if (c instanceof MWMenuComponent && i++ == index) {
                return (MWMenuComponent) c;
            }
        }
        return null;
    }

    public void attachTo(Component owner) {
        setInvoker(owner);
    }

    public int getItemCount() {
        return getComponentCount();
    }
}
