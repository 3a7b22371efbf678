package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * A menu editor command as an action: performing it runs the command in the editor.
 */
public class MenuEditorAction extends MJAbstractAction {
    private final MenuEditor fEditor;
    private final MenuEditorCommand fCommand;

    public MenuEditorAction(MenuEditor editor, MenuEditorCommand command, String name, Icon icon) {
        super(name, icon);
        fEditor = editor;
        fCommand = command;
        setTip(name);
        setComponentName(name);
    }

    public void actionPerformed(ActionEvent e) {
        fEditor.doCommand(fCommand);
    }
}
