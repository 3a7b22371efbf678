package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.toolbox.matlab.guide.icons.MenuEditorIcon;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the menu editor's trees: its kind, and the menu it shows as its user object.
 */
public class MenuTreeNode extends DefaultMutableTreeNode {
    private final MenuNodeType fType;

    public MenuTreeNode(MenuNodeType type, MenuNode menu) {
        super(menu, true);
        fType = type;
    }

    public MenuNodeType getType() {
        return fType;
    }

    public Icon getIcon() {
        return fType == MenuNodeType.CONTEXTMENU ? MenuEditorIcon.CONTEXTMENU.getIcon() : MenuEditorIcon.MENU.getIcon();
    }

    /** The menu's label, or its tag while it has no label. */
    public String toString() {
        MenuNode menu = (MenuNode) getUserObject();
        if (menu == null) {
            return "";
        }
        String label = menu.getLabel();
        return label != null && label.length() > 0 ? label : (menu.getTag() != null ? menu.getTag() : "");
    }
}
