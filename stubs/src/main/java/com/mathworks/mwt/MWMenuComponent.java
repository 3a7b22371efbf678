// Stand-in for the maker's older toolkit menu item: a menu item that sends its command to a command center.
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;

import javax.swing.JMenuItem;

public class MWMenuComponent extends JMenuItem {
    private final int fCommand;

    public MWMenuComponent(String label, int command, MWCommandCenter center) {
        super(label);
        fCommand = command;
        addActionListener(e -> center.doCommand(command));
    }

    public int getCommand() {
        return fCommand;
    }
}
