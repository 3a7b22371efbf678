package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.event.ActionEvent;

/**
 * An Action used in the Layout Editor for all menu and toolbar buttons.
 * 
 */
public class LayoutAction extends AbstractLayoutAction {

    private LayoutEditor editor;
    private LayoutActionEnum commandEnum;

    /**
     * Constructs an action that will perform the specified command on the LayoutEditor. The possible commands are
     * described by the LayoutActionEnum class.
     * 
     * @param editor
     *            The LayoutEditor this action should be applied to
     * @param commandEnum
     *            The enum value indicating which command should be performed when this action is invoked (e.g.
     *            export, undo, etc.)
     * @param displayText
     *            Text to use when constructing menu items or buttons
     * 
     * @see LayoutActionManager
     */
    public LayoutAction(LayoutEditor editor, LayoutActionEnum commandEnum, String displayText) {
        // The display text is cut at its first tab, so the action name never includes accelerator
        // text after it. For example, "Undo\tCtrl+Z" is named "Undo".
        super(AbstractLayoutAction.filterString(displayText));
        this.editor = editor;
        this.commandEnum = commandEnum;
    }

    /**
     * Performs the layout command on the LayoutEditor.
     * 
     * @param e
     *            An ActionEvent indicative of the command to be performed
     * @see LayoutEditor#doCommand(LayoutActionEnum)
     */
    @Override
    protected void performAction(ActionEvent e) {
        // With a null editor this action does nothing, so commandEnum is never sent.
        if (editor != null) {
            editor.doCommand(commandEnum);
        }
    }

}
