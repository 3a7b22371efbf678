package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;

import javax.swing.Icon;

/**
 * A tool bar button of the editor: an icon with a tool tip, named so that it can be found.
 */
public class LUTToolBarButton extends MJButton {
    public LUTToolBarButton(String name, String toolTip, Icon icon) {
        super(icon);
        setName(name);
        setToolTipText(toolTip);
        setFocusable(false);
    }
}
