package com.mathworks.toolbox.matlab.guide.layouttool;

import javax.swing.Icon;

/**
 * A tool registered with the layout editor: its name and its toolbar icon.
 */
public class LayoutToolInfo {
    private final String fName;
    private final Icon fIcon;

    public LayoutToolInfo(String name, Icon icon) {
        fName = name;
        fIcon = icon;
    }

    public String getName() {
        return fName;
    }

    public Icon getIcon() {
        return fIcon;
    }
}
