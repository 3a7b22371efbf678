package com.mathworks.mde.deploytool.plaf;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Look of the items of the tool's Actions menu: plain items with room around their text.
 */
public final class ActionMenuItemUI extends BasicMenuItemUI {
    @Override
    protected void installDefaults() {
        super.installDefaults();
        menuItem.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 8));
    }
}
