package com.mathworks.mde.help;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * One of the user's help favorites: choosing it runs its callback as an engine command.
 */
final class UserFavoriteAction extends MJAbstractAction {
    private final String fCallback;

    UserFavoriteAction(String label, String callback, Icon icon) {
        super(label, icon);
        fCallback = callback;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new MatlabMCR().evalConsoleOutput(fCallback);
    }
}
