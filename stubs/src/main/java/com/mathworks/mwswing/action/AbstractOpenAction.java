// Stand-in for the maker's Swing extension: the standard Open action, with its name and icon; its owner
// does the work in actionPerformed.
package com.mathworks.mwswing.action;

import javax.swing.Icon;

public abstract class AbstractOpenAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Icon ICON = new com.mathworks.mwswing.BlankIcon(16, 16);

    public AbstractOpenAction() {
        super(com.mathworks.mwswing.MJUtilities.intlString("action.Open"), ICON);
        setComponentName("Open");
    }
}
