// Stand-in for the maker's property inspector: the size of the fonts of the inspector's menu bar, the size of
// the menu font of the look and feel.
package com.mathworks.mlwidgets.inspector;

import java.awt.Font;

import javax.swing.UIManager;

public class InspectorUIResources {
    public static int getMenuBarFontSize() {
        Font font = UIManager.getFont("MenuBar.font");
        return font == null ? 12 : font.getSize();
    }
}
