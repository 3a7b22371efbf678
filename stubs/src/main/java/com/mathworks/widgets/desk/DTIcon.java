// Stand-in for the maker's later desktop framework: its icons, each a blank placeholder made in code, light and
// dark.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.BlankIcon;
import com.mathworks.mwswing.ContrastingIcon;

import javax.swing.Icon;

public enum DTIcon {
    SHOW_ACTIONS;

    public Icon getIcon() {
        return new ContrastingIcon(new BlankIcon(16, 16), new BlankIcon(16, 16));
    }
}
