// Stand-in for the maker's explorer tree library: how a tree item looks (label, tool tip, font, icon; a null
// font is the tree's).
package com.mathworks.mlwidgets.explorertree;

import java.awt.Font;

import javax.swing.Icon;

public class ExplorerTreeItemAppearance {
    private final String fLabel;
    private final String fToolTip;
    private final Font fFont;
    private final Icon fIcon;

    public ExplorerTreeItemAppearance(String label, String toolTip, Icon icon) {
        this(label, toolTip, null, icon);
    }

    public ExplorerTreeItemAppearance(String label, String toolTip, Font font, Icon icon) {
        fLabel = label;
        fToolTip = toolTip;
        fFont = font;
        fIcon = icon;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getToolTip() {
        return fToolTip;
    }

    public Font getFont() {
        return fFont;
    }

    public Icon getIcon() {
        return fIcon;
    }
}
