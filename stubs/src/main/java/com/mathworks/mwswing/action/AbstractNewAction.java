// Stand-in for the maker's Swing extension: the standard New action, with its name and icon; its owner
// does the work in actionPerformed.
package com.mathworks.mwswing.action;

import javax.swing.Icon;

public abstract class AbstractNewAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Icon ICON = new com.mathworks.mwswing.BlankIcon(16, 16);

    public AbstractNewAction() {
        super(com.mathworks.mwswing.MJUtilities.intlString("action.New"), ICON);
        setComponentName("New");
    }
}
