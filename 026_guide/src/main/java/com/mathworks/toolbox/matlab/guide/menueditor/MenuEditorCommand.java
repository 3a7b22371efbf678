package com.mathworks.toolbox.matlab.guide.menueditor;

/**
 * The commands of the menu editor's toolbar and buttons.
 */
public enum MenuEditorCommand {
    NEW_MENU, NEW_MENUITEM, NEW_CONTEXTMENU, MOVE_BACKWARD, MOVE_FORWARD, MOVE_UP, MOVE_DOWN, DELETE
}
