/*
 * Builds one action per MenuEditorCommand, labelled from the resource "command." plus the
 * command's name and given the MenuEditorIcon of the same name.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.toolbox.matlab.guide.icons.MenuEditorIcon;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one action for each menu editor command, shared by its toolbar and buttons.
 */
public class MenuEditorActionManager {
    private final Map<MenuEditorCommand, MenuEditorAction> fActions =
            new EnumMap<MenuEditorCommand, MenuEditorAction>(MenuEditorCommand.class);

    public MenuEditorActionManager(MenuEditor editor) {
        for (MenuEditorCommand command : MenuEditorCommand.values()) {
            // valueOf throws unless MenuEditorIcon has a constant of the same name, so every
            // command needs a matching icon.
            fActions.put(command, new MenuEditorAction(editor, command,
                    MenuEditorUtils.getResource("command." + command.name()),
                    MenuEditorIcon.valueOf(command.name()).getIcon()));
        }
    }

    public MenuEditorAction getAction(MenuEditorCommand command) {
        // The constructor fills every command, so this gives null only for a null command.
        return fActions.get(command);
    }
}
