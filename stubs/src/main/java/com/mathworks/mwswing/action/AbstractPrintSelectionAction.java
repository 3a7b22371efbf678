// Stand-in for the maker's Swing extension: the standard PrintSelection action, with its name and icon; its owner
// does the work in actionPerformed.
package com.mathworks.mwswing.action;

import javax.swing.Icon;

public abstract class AbstractPrintSelectionAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Icon ICON = new com.mathworks.mwswing.BlankIcon(16, 16);

    public AbstractPrintSelectionAction() {
        super(com.mathworks.mwswing.MJUtilities.intlString("action.PrintSelection"), ICON);
        setComponentName("PrintSelection");
    }
}
