// Stand-in for the maker's Swing extension: the standard Paste action, with its name and icon; its owner
// does the work in actionPerformed.
package com.mathworks.mwswing.action;

import javax.swing.Icon;

public abstract class AbstractPasteAction extends com.mathworks.mwswing.MJAbstractAction {
    public static final Icon ICON = new com.mathworks.mwswing.BlankIcon(16, 16);

    public AbstractPasteAction() {
        super(com.mathworks.mwswing.MJUtilities.intlString("action.Paste"), ICON);
        setComponentName("Paste");
    }
}
