package com.mathworks.toolbox.matlab.guide.menueditor;

/**
 * The kinds of node in the menu editor's trees: the hidden root, a menu or menu item, and a context menu.
 */
public enum MenuNodeType {
    ROOT, MENU, CONTEXTMENU
}
