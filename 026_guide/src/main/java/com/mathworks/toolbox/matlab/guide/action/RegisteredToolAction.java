package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.event.ActionEvent;

/**
 * An Action used in the Layout Editor for all registered tool menu options.
 * 
 */
public class RegisteredToolAction extends AbstractLayoutAction {

    private LayoutEditor editor;
    private int commandID;

    /**
     * Constructs a registered tool action that will perform the specified command on the LayoutEditor.
     * 
     * @param editor
     *            The LayoutEditor we will be performing LayoutCommands on.
     * @param command
     *            The ID of the registered tool menu command.
     * @param displayText
     *            The display text to use when constructing the menu item.
     * @see LayoutActionManager
     */
    public RegisteredToolAction(LayoutEditor editor, int command, String displayText) {
        // The display text is cut at its first tab, which also drops any "..." that
        // LayoutActionManager appended after the tab.
        super(AbstractLayoutAction.filterString(displayText));
        this.editor = editor;
        // This stores the full command ID, FIRST_REGISTERED_TOOL plus the registry index, not the
        // bare index. It is passed to the editor unchanged.
        commandID = command;
    }

    /**
     * Performs the registered tool command on the LayoutEditor.
     * 
     * @param e
     *            An ActionEvent indicative of the command to be performed
     * @see LayoutEditor#doRegisteredToolCommand(int)
     */
    @Override
    protected void performAction(ActionEvent e) {
        // With a null editor the action does nothing, so the tool command is never sent.
        if (editor != null) {
            editor.doRegisteredToolCommand(commandID);
        }
    }

}
